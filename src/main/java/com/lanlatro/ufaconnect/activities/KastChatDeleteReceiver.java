package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks a message as deleted when its deletion is announced; onMessageDeleted ignores messages
 * that are not shown.
 */
class KastChatDeleteReceiver extends BroadcastReceiver {

    final KastChatActivity activity;

    KastChatDeleteReceiver(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String messageUid = intent.getStringExtra("cmuid");
        if (messageUid != null) {
            activity.onMessageDeleted(messageUid);
        }
    }
}
