/*
 * Handles the broadcast that nearby directory data is ready. It closes the waiting dialog if it is
 * showing, records a "GetNearby" analytics event, and wires the side selector to the list. It then
 * loads the directory for the current channel and pending category, and unregisters itself from
 * further broadcasts.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

class NearbyReceiver extends BroadcastReceiver {
    final DirectoryActivity owner;
    NearbyReceiver(DirectoryActivity o) {
        owner = o;
    }

    @Override
    public void onReceive(Context context, Intent broadcast) {
        // Checks both null and isShowing, since the dialog may never have been created or may
        // already be closed.
        if(owner.progressDialog != null && owner.progressDialog.isShowing())
            owner.progressDialog.dismiss();
        owner.analytics.track("GetNearby");
        owner.sideSelector.setListView(owner.listView);
        AppDatabase db = new MessageSender(AppContext.instance);
        db.loadDirectory(owner.channelId,owner.pendingCategoryId);
        // Unregistering the instance held in owner.nearbyReceiver means later broadcasts of this
        // kind no longer reach it until it is registered again.
        LocalBroadcastManager.getInstance(owner).unregisterReceiver(owner.nearbyReceiver);
    }
}
