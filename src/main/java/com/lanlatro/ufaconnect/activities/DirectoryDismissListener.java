/*
 * Dismisses the dialog for any button it is bound to, without calling back into the directory
 * activity.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class DirectoryDismissListener
        implements DialogInterface.OnClickListener
{
    final DirectoryActivity activity;


    DirectoryDismissListener(DirectoryActivity da)
    {
        this.activity = da;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

}
