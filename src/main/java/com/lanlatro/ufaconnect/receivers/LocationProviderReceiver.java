/*
 * Reacts to a broadcast by checking the location providers. If both GPS and network location are
 * off, it asks the core manager to request location. Otherwise it starts the notifier when
 * tracking is enabled or a location request is pending.
 */
package com.lanlatro.ufaconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class LocationProviderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final LocationManager manager = (LocationManager) AppContext.instance.getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER ) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AppContext.instance.coreManager.requestLocationIfDisabled();
        } else {
            MessageSender lkSender = new MessageSender(context);
            if (lkSender.isLocationTrackingEnabled() || AppContext.instance.locationPending) {
                AppContext.instance.startNotifier();
            }
        }
    }
}
