/*
 * Runs the compose form's submitValidations(true, true) when any dialog button bound to this
 * listener is pressed; the which argument is not checked.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class ComposeMessageConfirmListener
        implements DialogInterface.OnClickListener
{
    final ComposeMessageActivity activity;


    ComposeMessageConfirmListener(ComposeMessageActivity cma)
    {
        this.activity = cma;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.formView.submitValidations(true, true);
    }

}
