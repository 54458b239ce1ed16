/*
 * Positive button of the private chat request dialog: it sends response 0 through the chat screen,
 * then reloads the thread and tells the adapter to redraw, in that order.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

/**
 * Confirms the private chat request: sends it (status 0) and shows it in the thread.
 */
class KastChatPrivateRequestListener implements DialogInterface.OnClickListener {

    final KastChatActivity activity;

    KastChatPrivateRequestListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.sendPrivateChatResponse(0);
        this.activity.reloadMessages(true);
        this.activity.chatAdapter.notifyDataSetChanged();
    }
}
