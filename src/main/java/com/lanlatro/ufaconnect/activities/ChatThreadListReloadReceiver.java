/*
 * Calls loadThreadList on its chat thread list for any intent delivered to it, and ignores the
 * intent's contents.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChatThreadListReloadReceiver extends BroadcastReceiver {
    final ChatThreadList list;

    ChatThreadListReloadReceiver(ChatThreadList list) {
        this.list = list;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        list.loadThreadList();
    }
}
