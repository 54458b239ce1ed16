/*
 * Negative-button handler for the submit confirmation that closes the dialog and leaves the form
 * unsubmitted.
 */
package app.kast.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final SubmitClickListener owner;

    DismissClickListener(SubmitClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
    }
}
