/*
 * Reacts to registration status broadcasts for the pending screen, reading the int extra
 * regstatus, which counts as 0 when it is absent.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class PendingRegistrationReceiver
        extends BroadcastReceiver
{
    final PendingActivity activity;


    PendingRegistrationReceiver(PendingActivity pa)
    {
        super();

        this.activity = pa;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Status 4 dismisses any dialog that is showing before the approval dialog opens, so the
        // two are not stacked; values other than 4, 1 and 2 are ignored.
        if (intent.getIntExtra("regstatus", 0) == 4)
        {
            if (this.activity.dialog != null && this.activity.dialog.isShowing())
            {
                this.activity.dialog.dismiss();
            }

            this.activity.showApprovalDialog();
        }
        else if (intent.getIntExtra("regstatus", 0) == 1 || intent.getIntExtra("regstatus", 0) == 2)
        {
            // Status 1 or 2 reloads settings from the database, unregisters the activity's
            // approvalReceiver and closes the pending screen.
            AppContext.instance.coreManager.loadSettingsFromDb();
            AppContext.instance.unregisterReceiverLocal(this.activity.approvalReceiver, true);
            this.activity.finish();
        }

    }


}
