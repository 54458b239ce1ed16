/*
 * Refreshes the profile view when a broadcast names the form that is currently in the settings
 * cache.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class ProfileFormReceiver extends BroadcastReceiver {
    final ProfileActivity activity;

    ProfileFormReceiver(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (AppContext.instance.coreManager.settingsCache == null) {
                return;
            }

            long formid = intent.getLongExtra("formid", 0);
            long currentFormId = AppContext.instance.coreManager.settingsCache.formId;
            // Skips when no form is cached (formId 0) or the formid extra differs; a missing extra
            // reads as 0 and so never matches.
            if (formid != currentFormId || currentFormId == 0)
                return;

            activity.updateProfileView();
        }
    }
}
