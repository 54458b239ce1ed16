/*
 * This dialog button reruns submitValidations on the form view of the SubmitClickListener5's
 * owner, passing false for both flags.
 */
package app.kast.ui;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final SubmitClickListener5 owner;

    RetryClickListener(SubmitClickListener5 owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.owner.owner.formView.submitValidations(false, false);
    }
}
