/*
 * Receives a broadcast and starts the app's background service, but only if a device id is already
 * stored, no AppContextHolder instance exists yet, and the platform is older than Android O.
 */
package com.lanlatro.ufaconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.basecore.AppContextHolder;

public class LKBootReceiver extends BroadcastReceiver {
    DataStore appCore;

    @Override
    public void onReceive(Context context, Intent intent) {
        appCore = ((LKApp) context.getApplicationContext()).coreManager;
        // Stops here while no device id is stored, so the service is never started in that state.
        if (appCore.deviceId == null) return;

        if (AppContextHolder.instance == null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                appCore.startLimeKastService();
            }
        }

    }
}
