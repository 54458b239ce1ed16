/*
 * On click, resets the activity's share menu and then starts text sharing through shareText.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastSyncClickListener implements View.OnClickListener {
    final KastActivity owner;
    KastSyncClickListener(KastActivity o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        owner.resetShareMenu();
        owner.shareText();
    }
}
