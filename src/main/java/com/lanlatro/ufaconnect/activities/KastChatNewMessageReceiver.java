package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a chat message that arrived for the thread on screen. A broadcast with "reloadadapter" 1
 * (a private chat request changed) reloads the whole thread instead; broadcasts for other threads
 * are ignored.
 */
class KastChatNewMessageReceiver extends BroadcastReceiver {

    final KastChatActivity activity;

    KastChatNewMessageReceiver(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String threadId = intent.getStringExtra("ctid");
        if (threadId == null || !threadId.equals(activity.threadId)) {
            return;
        }
        if (intent.getIntExtra("reloadadapter", 0) == 1) {
            activity.reloadMessages(true);
            if (activity.optionsMenu != null) {
                activity.updateMenuVisibility();
            }
        } else {
            activity.onMessageStatusChanged(intent.getStringExtra("cmuid"), true);
        }
        activity.sendReadReceipts();
    }
}
