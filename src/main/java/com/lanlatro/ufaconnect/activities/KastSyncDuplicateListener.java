/*
 * Does the same as the sync click listener: resets the share menu, then calls shareText.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastSyncDuplicateListener implements View.OnClickListener {
    final KastActivity owner;
    KastSyncDuplicateListener(KastActivity o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        owner.resetShareMenu();
        owner.shareText();
    }
}
