/*
 * Click listener that hides the activity's share menu before starting the media share.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class WsKastClickListener implements View.OnClickListener {
    final WS_KastActivity activity;

    WsKastClickListener(WS_KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideShareMenu();
        activity.shareMedia();
    }
}
