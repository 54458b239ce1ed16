/*
 * On click, stores screen code C through ContextHelper, calls isAuditPending on the core manager,
 * and then finishes the hosting activity.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class FirstActivityLogoutListener implements View.OnClickListener {
    final FirstActivity activity;

    FirstActivityLogoutListener(FirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ContextHelper bh = new ContextHelper(activity.activity);
        bh.storeScreenCode("C");

        AppContext.instance.coreManager.isAuditPending();
        activity.activity.finish();
    }
}
