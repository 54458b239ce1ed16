/*
 * Deletes the selected chat messages, then posts DeleteCompletedRunnable to the UI thread. For
 * each message it asks MessageSender to delete it and removes the local media file and its
 * pv-prefixed preview. When downloadStatus is 1, it also deletes the media on the server.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;

import app.feed.ChatMessage;

import com.lanlatro.ufaconnect.core.MessageSender;

import java.io.File;

class KastChatDeleteRunnable implements Runnable {
    final KastChatActivity activity;
    final ProgressDialog progressDialog;

    KastChatDeleteRunnable(KastChatActivity kastChatActivity, ProgressDialog progressDialog2) {
        this.activity = kastChatActivity;
        this.progressDialog = progressDialog2;
    }

    @Override
    public void run() {
        // This is meant to run off the UI thread, since all UI work is handed to runOnUiThread at
        // the end.
        for (ChatMessage message : this.activity.messages) {
            new MessageSender(this.activity.self).deleteMessage(message.id);
            try {
                File file = new File(this.activity.getFilesDir() + "/LK/Chat/" + message.chatId + "/" + message.fileName);
                if (file.exists()) {
                    file.delete();
                }
                // For example, fileName a.jpg in chat 7 gives LK/Chat/7/a.jpg, and its preview is
                // LK/Chat/7/pva.jpg.
                File previewFile = new File(this.activity.getFilesDir() + "/LK/Chat/" + message.chatId + "/pv" + message.fileName);
                if (previewFile.exists()) {
                    previewFile.delete();
                }
            } catch (Exception e) {
                // failing to remove local files does not stop the deletion
            }
            // Server media is deleted only when its download status is 1.
            if (message.downloadStatus == 1) {
                new MessageSender(this.activity.self).deleteMedia(message.messageUid);
            }
        }
        this.activity.runOnUiThread(new DeleteCompletedRunnable(this));
    }
}
