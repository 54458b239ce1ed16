/*
 * Reloads the cabinet list it was built with each time a broadcast it is registered for arrives,
 * by calling that list's refreshCabinet method.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CabinetRefreshReceiver extends BroadcastReceiver {
    final CabinetExpandableListView cabinetList;

    CabinetRefreshReceiver(CabinetExpandableListView cabinetList) {
        this.cabinetList = cabinetList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        cabinetList.refreshCabinet();
    }
}
