/*
 * Broadcast receiver for delivery updates. A broadcast whose "ctid" matches the open thread passes
 * its "cmuid" to onMessageStatusChanged with false, where the new-message receiver passes true;
 * other broadcasts are ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the delivery state of a message of the thread on screen.
 */
class KastChatStatusReceiver extends BroadcastReceiver {

    final KastChatActivity activity;

    KastChatStatusReceiver(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String threadId = intent.getStringExtra("ctid");
        if (threadId == null || !threadId.equals(activity.threadId)) {
            return;
        }
        activity.onMessageStatusChanged(intent.getStringExtra("cmuid"), false);
    }
}
