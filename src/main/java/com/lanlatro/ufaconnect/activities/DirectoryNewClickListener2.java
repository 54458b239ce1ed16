/*
 * Sends a click on the bound view to the same action handler as DirectoryNewActionClickListener.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class DirectoryNewClickListener2 implements View.OnClickListener {
    final DirectoryNewActivity activity;
    DirectoryNewClickListener2(DirectoryNewActivity activity) {
        this.activity           = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onActionButtonClick();
    }
}
