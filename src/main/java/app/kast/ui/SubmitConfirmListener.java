/*
 * Confirmed submission, which calls the fragment's form view through the submit listener to
 * validate with the first flag true and the second false.
 */
package app.kast.ui;

import android.content.DialogInterface;

class SubmitConfirmListener implements DialogInterface.OnClickListener
{
    final SubmitClickListener owner;

    SubmitConfirmListener(SubmitClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        owner.owner.formView.submitValidations(true, false);
    }
}
