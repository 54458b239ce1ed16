/*
 * Stops media in the hosting activity, which must be a KastActivity for the cast to succeed, then
 * opens the notifier's stored link; a non-numeric linkId makes parseLong throw after the media has
 * stopped.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.activities.KastActivity;

class KastSubmitClickListener implements View.OnClickListener {
    final ChatNotifier fragment;
    KastSubmitClickListener(ChatNotifier chatNotifier) {
        this.fragment = chatNotifier;
    }
    public void onClick(View view) {
        ((KastActivity) fragment.getActivity()).stopMediaPlayers();
        fragment.openLink(fragment.linkType, Long.parseLong(fragment.linkId), fragment.linkChannelId);
    }
}
