/*
 * Refreshes a cabinet view when a broadcast names its server channel: it dismisses any open
 * dialog, reloads the cabinet and then redraws the list.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CabinetViewReceiver extends BroadcastReceiver {

    final CabinetExpandableListView cabinetView;

    CabinetViewReceiver(CabinetExpandableListView cabinetview)
    {
        this.cabinetView = cabinetview;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast missing this extra reads as 0.
        long serverChannelID = intent.getLongExtra("serverchannelid", 0);

        if (serverChannelID == cabinetView.serverChannelId) {
            if(cabinetView.dialog !=null)cabinetView.dialog.dismiss();
            cabinetView.loadCabinet();
            cabinetView.refreshList();
        }

    }
}
