/*
 * Handles the Yes button of the confirmation dialog built by SubmitConfirmClickListener, reaching
 * through it to the chat fragment and running submitValidations(true, false) on its form view.
 */
package app.kast.ui;

import android.content.DialogInterface;

class ConfirmSubmitPositiveListener implements DialogInterface.OnClickListener {
    final SubmitConfirmClickListener owner;
    ConfirmSubmitPositiveListener(SubmitConfirmClickListener submitConfirmClickListener) {
        this.owner = submitConfirmClickListener;
    }
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.fragment.formView.submitValidations(true, false);
    }
}
