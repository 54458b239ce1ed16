/*
 * When a broadcast arrives, dismisses ShareLocation's progress dialog if it is showing,
 * unregisters ShareLocation's locationReceiver from LocalBroadcastManager, then calls
 * showCurrentLocation. When this receiver is the one stored in locationReceiver, the unregister
 * means only the first broadcast is handled.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class ShareLocationReceiver extends BroadcastReceiver {
    final ShareLocation shareLocation;

    ShareLocationReceiver(ShareLocation shareLocation) {
        this.shareLocation = shareLocation;
    }

    public void onReceive(Context context, Intent intent) {
        if (this.shareLocation.progressDialog != null && this.shareLocation.progressDialog.isShowing()) {
            this.shareLocation.progressDialog.dismiss();
        }
        LocalBroadcastManager.getInstance(this.shareLocation.activity).unregisterReceiver(this.shareLocation.locationReceiver);
        this.shareLocation.showCurrentLocation();
    }
}
