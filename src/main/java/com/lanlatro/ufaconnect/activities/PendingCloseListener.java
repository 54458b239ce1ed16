/*
 * Dismisses the dialog before finishing, so the dialog does not outlive its activity's window;
 * nothing is sent or changed, which leaves the approval wait as it was.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

/**
 * "Close" button of the pending-approval dialog: closes the screen; the device stays waiting for
 * approval.
 */
class PendingCloseListener implements DialogInterface.OnClickListener {
    final PendingActivity pendingActivity;

    PendingCloseListener(PendingActivity pendingActivity) {
        this.pendingActivity = pendingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        pendingActivity.finish();
    }
}
