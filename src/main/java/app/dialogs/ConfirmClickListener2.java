/*
 * Dialog button handler that, on click, runs the owning SubmitListener's dialog form validations,
 * passing true then false.
 */
package app.dialogs;

import android.content.DialogInterface;

class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    final SubmitListener owner;

    ConfirmClickListener2(SubmitListener submitListener) {
        owner = submitListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.owner.dialog.formView.submitValidations(true, false);
    }
}
