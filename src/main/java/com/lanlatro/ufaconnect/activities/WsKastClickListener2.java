/*
 * Share-menu click handler that first hides the share menu and then calls shareScreenshot on the
 * activity.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class WsKastClickListener2 implements View.OnClickListener {
    final WS_KastActivity activity;

    WsKastClickListener2(WS_KastActivity wS_KastActivity) {
        this.activity = wS_KastActivity;
    }

    @Override
    public void onClick(View view) {
        WS_KastActivity wS_KastActivity = this.activity;
        wS_KastActivity.hideShareMenu();
        wS_KastActivity.shareScreenshot();
    }
}
