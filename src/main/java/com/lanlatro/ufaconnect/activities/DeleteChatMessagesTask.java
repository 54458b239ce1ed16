/*
 * Runs off the UI thread to delete one chat thread. For each message it removes the message's
 * media file and its "pv"-prefixed companion, and drops pending ack-queue entries. After the loop
 * it deletes the thread's messages, then posts a runnable back to the UI thread.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;
import android.database.Cursor;

import com.lanlatro.ufaconnect.core.MessageSender;

import java.io.File;

class DeleteChatMessagesTask implements Runnable {
    final DeleteChatDialogListener chatActivity;
    final ProgressDialog progressDialog;

    DeleteChatMessagesTask(DeleteChatDialogListener o,final ProgressDialog dialog) {
        chatActivity = o;
        progressDialog = dialog;
    }

    @Override
    public void run() {
        // The cursor holds every message of the owner's parentThreadId.
        final Cursor c = new MessageSender(chatActivity.owner.self).getThreadMessages(chatActivity.owner.parentThreadId);
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                try {
                    // For thread 42 and MediaPath "a.jpg", this targets filesDir/LK/Chat/42/a.jpg;
                    // the next file is filesDir/LK/Chat/42/pva.jpg.
                    File f = new File(chatActivity.owner.getFilesDir() + "/LK/Chat/" + (chatActivity.owner.parentThreadId) + "/" + c.getString(c.getColumnIndex("MediaPath")));
                    if (f.exists())
                        f.delete();
                    f = new File(chatActivity.owner.getFilesDir() + "/LK/Chat/" + (chatActivity.owner.parentThreadId) + "/pv" + c.getString(c.getColumnIndex("MediaPath")));
                    if(f.exists())
                        f.delete();
                    // Only messages with delivery status 0 have their MessageUID removed from the
                    // ack queue.
                    if (c.getInt(c.getColumnIndex("MessageDelveryStatus")) == 0) {
                        (new MessageSender(chatActivity.owner.self)).deleteAckQueue(c.getString(c.getColumnIndex("MessageUID")));
                    }
                } catch (Exception e) {

                }
                // Any exception stops work on the current row only; the loop still moves on to the
                // next message.
                c.moveToNext();
            } while (!c.isAfterLast());
            c.close();
            (new MessageSender(chatActivity.owner.self)).deleteChatMessages(chatActivity.owner.parentThreadId);
        }
        // Runs whether or not there were messages, so the UI is always told the task has ended.
        chatActivity.owner.runOnUiThread(new DismissAndEnableRunnable(this));
    }
}
