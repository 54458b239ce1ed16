/*
 * Click handler that hides the activity's share menu, then starts a screenshot share through
 * shareScreenshot.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class WsKastRetryClickListener2 implements View.OnClickListener {
    final WS_KastActivity activity;

    WsKastRetryClickListener2(WS_KastActivity wS_KastActivity) {
        this.activity = wS_KastActivity;
    }

    @Override
    public void onClick(View view) {
        WS_KastActivity wS_KastActivity = this.activity;
        wS_KastActivity.hideShareMenu();
        wS_KastActivity.shareScreenshot();
    }
}
