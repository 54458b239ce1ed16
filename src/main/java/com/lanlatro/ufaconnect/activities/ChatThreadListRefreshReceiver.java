/*
 * Reloads the owning chat thread list on every broadcast it receives, without reading the intent's
 * action or extras.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChatThreadListRefreshReceiver extends BroadcastReceiver {
    final ChatThreadList list;

    ChatThreadListRefreshReceiver(ChatThreadList list) {
        this.list = list;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        list.loadThreadList();
    }
}
