/*
 * Broadcast receiver that keeps the open chat thread in step with incoming messages. Each
 * broadcast is matched against the screen's threadId. A reload request rebuilds the list and the
 * menu. A single message goes to onMessageStatusChanged, and the list is rebuilt only when
 * fitsAtTheEnd finds the new last row duplicated or out of order. Read receipts are sent after
 * either path.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.feed.ChatMessage;
import app.ui.adapter.ChatAdapter;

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
            if (!fitsAtTheEnd(activity.chatAdapter)) {
                // messages are handled as they come, so a later one can come first (or be loaded already): the thread is shown by time again
                activity.reloadMessages(true);
            }
        }
        activity.sendReadReceipts();
    }

    /** Whether the last message shown is shown once and is not older (by time, then id) than the one above it. */
    private static boolean fitsAtTheEnd(ChatAdapter adapter) {
        // A null adapter counts as empty; with fewer than two rows there is nothing to compare, so
        // the last row is taken as fitting.
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) {
            return true;
        }
        ChatMessage last = (ChatMessage) adapter.getItem(count - 1), before = (ChatMessage) adapter.getItem(count - 2);
        for (int i = 0; i < count - 1; i++) {
            if (String.valueOf(last.messageUid).equals(((ChatMessage) adapter.getItem(i)).messageUid)) {
                return false;
            }
        }
        // Times are compared as text, character by character, and uids break a tie. Example: equal
        // createdAt, last uid "15_d" and the one above "12_d" gives byTime 0 and a positive uid
        // comparison, so the row fits; with the uids swapped the comparison is negative and the
        // thread is reloaded.
        int byTime = String.valueOf(last.createdAt).compareTo(String.valueOf(before.createdAt));
        return byTime > 0 || byTime == 0 && String.valueOf(last.messageUid).compareTo(String.valueOf(before.messageUid)) >= 0;
    }
}
