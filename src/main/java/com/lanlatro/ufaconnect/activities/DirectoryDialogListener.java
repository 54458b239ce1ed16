/*
 * Dialog button handler that calls confirmSelection on the directory activity, whichever button
 * index it receives.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class DirectoryDialogListener implements DialogInterface.OnClickListener {
    final DirectoryActivity owner;

    DirectoryDialogListener(DirectoryActivity o) {
        owner = o;
    }

    @Override
    public void onClick(final DialogInterface dlg, final int whichButton) {
        owner.confirmSelection();
    }
}
