/*
 * Broadcast receiver that, whatever intent arrives, asks its owning cabinet list activity to
 * refresh the list; the intent's action and extras are not read.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CabinetListReceiver extends BroadcastReceiver {

    final CabinetListActivity activity;

    CabinetListReceiver(CabinetListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.refreshList();
    }
}
