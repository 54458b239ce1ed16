/*
 * Ignores the intent's contents. On every broadcast it receives, it asks KastActivity to refresh
 * its unread chat state.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class KastReceiver extends BroadcastReceiver {

    final KastActivity activity;

    KastReceiver(KastActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshChatUnread();
    }
}
