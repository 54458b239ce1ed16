/*
 * One-shot receiver for the directory screen's location broadcast. It closes the waiting dialog if
 * one is showing, logs a GetNearby event, and binds the side selector to the list. It then starts
 * a nearby search with the activity's latitude and longitude.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class DirectoryNearbyReceiver extends BroadcastReceiver {
    final DirectoryNewActivity activity;

    DirectoryNearbyReceiver(DirectoryNewActivity directoryNewActivity) {
        this.activity = directoryNewActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.activity.nearbyDialog != null && this.activity.nearbyDialog.isShowing()) {
            this.activity.nearbyDialog.dismiss();
        }
        this.activity.tracker.track("GetNearby");
        this.activity.sideSelector.setListView(this.activity.listView);
        new MessageSender(AppContext.instance).searchNearby(this.activity.latitude, this.activity.longitude);
        // Unregistering here keeps later location broadcasts from repeating the search, provided
        // nearbyReceiver is this instance.
        LocalBroadcastManager.getInstance(this.activity.context).unregisterReceiver(this.activity.nearbyReceiver);
    }
}
