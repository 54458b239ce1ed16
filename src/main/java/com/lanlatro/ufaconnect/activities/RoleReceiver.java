/*
 * Handles a role reply broadcast for UserAppRoleChooserActivity and acts only when its "requestid"
 * matches the activity's own request. It stores the returned role id. If no role was chosen it
 * lists the roles. If the returned role is 0 or equals the chosen one it verifies before
 * switching. Otherwise it shows an invitation dialog.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RoleReceiver extends BroadcastReceiver {

    final UserAppRoleChooserActivity activity;

    RoleReceiver(UserAppRoleChooserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long requestId = intent.getLongExtra("requestid", 0);
        // A missing requestid reads as 0, so it would match an activity whose requestId is 0.
        if(activity.requestId == requestId) {
            activity.currentRoleId = intent.getLongExtra("roleid", 0);
            if (activity.selectedRoleId == 0) {
                activity.populateRoleList();
            } else if (activity.selectedRoleId != 0) {
                // For example, with selected role 5, a returned 5 or 0 leads to verification,
                // while a returned 7 leads to the invitation dialog.
                if (activity.currentRoleId == 0 || activity.selectedRoleId == activity.currentRoleId) {
                    activity.verifyBeforeRoleSwitch();
                } else {
                    activity.showInvitationDialog();
                }
            }
        }
    }
}
