/*
 * Fills in a requested profile location from a broadcast's latitude and longitude extras, then
 * stops the notifier unless tracking is enabled.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class ProfileLocationReceiver extends BroadcastReceiver {
    final ProfileActivity activity;

    ProfileLocationReceiver(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored unless a location was requested, and the flag is cleared
        // afterwards, so only the first one after a request is applied.
        if (activity.locationRequested) {
            activity.setLocationValue(activity.locationPrefix,
                    activity.locationSuffix,
                    intent.getStringExtra("latitude"),
                    intent.getStringExtra("longitude"));

            MessageSender os = new MessageSender(context);
            if (!os.isTrackingEnabled()) {
                AppContext.instance.stopNotifier();
            }

            activity.locationRequested = false;
        }
    }
}
