/*
 * Dismisses the dialog it is attached to, whichever button is pressed, and leaves the compose
 * activity and its form untouched.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class ComposeMessageDismissListener
        implements DialogInterface.OnClickListener
{
    final ComposeMessageActivity activity;


    ComposeMessageDismissListener(ComposeMessageActivity cma)
    {
        this.activity = cma;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

}
