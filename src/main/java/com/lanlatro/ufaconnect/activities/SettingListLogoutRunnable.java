/*
 * Closes this task's activities through finishAffinity on the activity field, then runs the core
 * manager's pending-audit check.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class SettingListLogoutRunnable implements Runnable {

    final SettingListActivity activity;

    SettingListLogoutRunnable(SettingListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.activity.finishAffinity();
        AppContext.instance.coreManager.isAuditPending();
    }
}
