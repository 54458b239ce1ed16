/*
 * Handles the No button of the confirmation dialog built by SubmitConfirmClickListener: it only
 * dismisses the dialog, so the form is not submitted.
 */
package app.kast.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final SubmitConfirmClickListener listener;
    DismissDialogListener(SubmitConfirmClickListener submitConfirmClickListener) {
        this.listener = submitConfirmClickListener;
    }
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
