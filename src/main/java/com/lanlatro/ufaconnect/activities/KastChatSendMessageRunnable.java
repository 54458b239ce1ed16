/*
 * Background job that sends one text to a device outside the open chat. run saves the device as a
 * one-to-one user, gets that device's thread, reads its ThreadID and sends through
 * KastChatSendListener.sendText with no reply. The chat list is reloaded only when that thread is
 * the one on screen.
 */
package com.lanlatro.ufaconnect.activities;

import android.database.Cursor;

import com.lanlatro.ufaconnect.core.MessageSender;

/**
 * Sends a text to a device in its one-to-one thread, creating that thread when there is none, and
 * refreshes the chat on screen.
 */
class KastChatSendMessageRunnable implements Runnable {

    final KastChatActivity activity;
    final String number;
    final String deviceId;
    final String text;
    final String name;
    final int threadType;

    KastChatSendMessageRunnable(KastChatActivity activity, String number, String deviceId, String text, String name, int threadType) {
        this.activity = activity;
        this.number = number;
        this.deviceId = deviceId;
        this.text = text;
        this.name = name;
        this.threadType = threadType;
    }

    @Override
    public void run() {
        MessageSender store = new MessageSender(activity.self);
        store.saveOneToOneUser(deviceId, name, number, "");
        long parentThreadId = store.getOrCreateChatThread(0, 0, deviceId, threadType);
        Cursor threadCursor = store.getChatThread(parentThreadId);
        threadCursor.moveToFirst();
        String threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
        threadCursor.close();

        KastChatSendListener.sendText(activity, parentThreadId, threadId, threadType, deviceId, text, "", "", "", 0);
        // Comparing local thread ids keeps a send to another device from redrawing the thread on
        // screen.
        if (parentThreadId == activity.parentThreadId) {
            activity.reloadMessages(true);
        }
    }
}
