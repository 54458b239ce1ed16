/*
 * Dialog button handler that passes the same dialog and button to a new DeleteChatDialogListener.
 * Confirming a thread delete therefore runs the same path as clearing the chat.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

/**
 * Confirms deleting the thread: its messages and their media files are removed, as when the chat
 * is cleared.
 */
class ChatDeleteConfirmListener implements DialogInterface.OnClickListener {

    final KastChatActivity activity;

    ChatDeleteConfirmListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new DeleteChatDialogListener(this.activity).onClick(dialog, which);
    }
}
