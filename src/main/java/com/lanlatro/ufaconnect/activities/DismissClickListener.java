/*
 * Dialog button handler that closes the dialog it belongs to, whichever button was pressed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final DirectoryNewActivity activity;

    DismissClickListener(DirectoryNewActivity directoryNewActivity) {
        this.activity = directoryNewActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
