/*
 * Cancel-button listener for the Kast schedule dialog. It releases the orientation lock taken when
 * the dialog was built, then tells the callback the schedule was cancelled.
 */
package app.dialogs;

import android.content.DialogInterface;

class ScheduleCancelListener implements DialogInterface.OnClickListener {
    final KastScheduleDialog kastDialog;

    ScheduleCancelListener(KastScheduleDialog kastDialog) {
        this.kastDialog = kastDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        kastDialog.appCore.setOrientationLock(kastDialog.host, false);
        kastDialog.callback.onScheduleCancelled();
    }
}
