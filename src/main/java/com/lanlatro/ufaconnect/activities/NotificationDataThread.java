/*
 * Meant to run as its own thread, and does nothing when rawdata is absent or empty. The raw text
 * is stored through insertXmlInbox before it is parsed, so it reaches the inbox even when parsing
 * fails. Only a non-null parse result without isError replaces
 * AppContext.instance.notificationExtras and sets openedFromNotification; otherwise both stay as
 * they were.
 */
package com.lanlatro.ufaconnect.activities;

import android.os.Bundle;

import com.lanlatro.ufaconnect.core.ChatConnection;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Handles the payload of a push notification that opened the launcher. The raw message goes into
 * the inbox like any message received from the server, and its parsed form is kept so that
 * routing opens the screen the notification is about.
 */
class NotificationDataThread extends Thread {
    final Flashscreen owner;
    final Bundle extras;

    NotificationDataThread(Flashscreen owner, Bundle extras) {
        this.owner = owner;
        this.extras = extras;
    }

    @Override
    public void run() {
        String raw = extras.getString("rawdata");
        if (raw == null || raw.isEmpty()) {
            return;
        }
        new MessageSender(AppContext.instance).insertXmlInbox(raw);
        Bundle args = ChatConnection.getInstance(AppContext.instance).parseEncrypted(raw, 0L);
        if (args != null && !args.getBoolean("isError", false)) {
            AppContext.instance.notificationExtras = args;
            AppContext.instance.openedFromNotification = true;
        }
    }
}
