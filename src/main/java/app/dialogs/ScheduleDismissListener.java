/*
 * Runs when the Kast schedule dialog is cancelled without a button, for example by back, and only
 * reports cancellation to the callback.
 */
package app.dialogs;

import android.content.DialogInterface;

class ScheduleDismissListener implements DialogInterface.OnCancelListener {
    final KastScheduleDialog kastDialog;

    ScheduleDismissListener(KastScheduleDialog kastDialog) {
        this.kastDialog = kastDialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        kastDialog.callback.onScheduleCancelled();
    }
}
