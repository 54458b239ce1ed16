/*
 * Stops media in the hosting activity, which must be a WS_KastActivity for the cast to succeed,
 * then opens the channel for the stored link; a non-numeric linkChannel makes parseLong throw
 * after the media has stopped.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.activities.WS_KastActivity;

class WsKastRefreshClickListener implements View.OnClickListener {
    final WsKastFragment fragment;
    WsKastRefreshClickListener(WsKastFragment wsKastFragment) {
        this.fragment = wsKastFragment;
    }
    public void onClick(View view) {
        ((WS_KastActivity) fragment.getActivity()).stopMedia();
        fragment.openChannelForKast(fragment.linkType, Long.parseLong(fragment.linkChannel), fragment.linkId);
    }
}
