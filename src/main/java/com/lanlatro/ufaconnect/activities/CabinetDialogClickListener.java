/*
 * Forwards a click on any dialog button, whichever one it was, to the cabinet list activity's
 * onDialogConfirmed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class CabinetDialogClickListener implements DialogInterface.OnClickListener
{
    final CabinetListActivity activity;

    CabinetDialogClickListener(CabinetListActivity cabinetListActivity)
    {
        this.activity = cabinetListActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.onDialogConfirmed();
    }
}
