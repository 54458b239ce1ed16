/*
 * One-shot location receiver for the map settings screen. It closes any progress dialog that is
 * showing and unregisters locationReceiver so the handler runs only once. It then shows the
 * current location.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class SettingMapsReceiver extends BroadcastReceiver {
    final SettingMapsActivity activity;

    SettingMapsReceiver(SettingMapsActivity settingMapsActivity) {
        this.activity = settingMapsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        LocalBroadcastManager.getInstance(this.activity.activity).unregisterReceiver(this.activity.locationReceiver);
        this.activity.showCurrentLocation();
    }
}
