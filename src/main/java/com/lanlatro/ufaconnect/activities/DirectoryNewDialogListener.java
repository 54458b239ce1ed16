/*
 * Passes a press of any button on the new-directory dialog to the activity's handleConfirm,
 * ignoring which button fired.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class DirectoryNewDialogListener implements DialogInterface.OnClickListener {
    final DirectoryNewActivity activity;

    DirectoryNewDialogListener(DirectoryNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handleConfirm();
    }
}
