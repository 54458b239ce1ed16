/*
 * Receives a location broadcast carrying latitude and longitude extras and completes whichever
 * compose-screen request was waiting for it. It checks two independent pending flags: the app-wide
 * one feeds the coordinates into form validation, and the activity's one sends a form with the
 * location. Each branch clears its own flag, so a later broadcast is ignored. Each branch also
 * stops the notifier when MessageSender reports that the device is offline.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class ComposeLocationReceiver extends BroadcastReceiver {
    final ComposeMessageActivity activity;

    ComposeLocationReceiver(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppContext.instance.locationPending) {
            this.activity.formLat = intent.getStringExtra("latitude");
            this.activity.formLong = intent.getStringExtra("longitude");
            this.activity.formView.submitValidations(true, false);
            if (!new MessageSender(context).isOnline()) {
                AppContext.instance.stopNotifier();
            }
            AppContext.instance.locationPending = false;
        }
        // Both flags can be set at once, and then one broadcast serves both requests.
        if (this.activity.locationPendingFlag) {
            this.activity.sendFormWithLocation(this.activity.locationKey, this.activity.locationKeyAlt, intent.getStringExtra("latitude"), intent.getStringExtra("longitude"));
            if (!new MessageSender(context).isOnline()) {
                AppContext.instance.stopNotifier();
            }
            this.activity.locationPendingFlag = false;
        }
    }
}
