/*
 * One-shot receiver for the map dialog. When its broadcast arrives, it closes any progress dialog
 * that is showing, unregisters the activity's receiver so later broadcasts are ignored, and
 * reloads the map.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class MapDialogReceiver extends BroadcastReceiver {
    final MapDialogActivity activity;

    MapDialogReceiver(MapDialogActivity mapDialogActivity) {
        this.activity = mapDialogActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.activity.receiver);
        this.activity.reloadMap();
    }
}
