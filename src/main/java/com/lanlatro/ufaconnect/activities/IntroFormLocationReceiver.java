/*
 * Delivers a location broadcast to an intro form field that is waiting for one. It acts only while
 * locationPending is set: it submits the coordinates for the saved form id and field id, then
 * clears the flag so later broadcasts are ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class IntroFormLocationReceiver extends BroadcastReceiver {
    final IntroFormActivity activity;

    IntroFormLocationReceiver(IntroFormActivity introFormActivity) {
        this.activity = introFormActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.activity.locationPending) {
            this.activity.submitLocation(this.activity.pendingFormId, this.activity.pendingFieldId, intent.getStringExtra("latitude"), intent.getStringExtra("longitude"));
            // Updates are stopped unless tracking is enabled, so this one fix does not leave GPS
            // running.
            if (!new MessageSender(context).isTrackingEnabled()) {
                AppContext.instance.stopNotifier();
            }
            this.activity.locationPending = false;
        }
    }
}
