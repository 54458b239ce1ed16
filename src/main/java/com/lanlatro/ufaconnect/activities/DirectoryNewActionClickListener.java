/*
 * Sends a click on the bound view to the directory screen's action handler.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class DirectoryNewActionClickListener implements View.OnClickListener {
    final DirectoryNewActivity activity;
    DirectoryNewActionClickListener(DirectoryNewActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onActionButtonClick();
    }
}
