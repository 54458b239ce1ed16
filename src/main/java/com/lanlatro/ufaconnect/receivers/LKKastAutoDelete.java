/*
 * Sweeps expired messages from every channel that has auto-delete settings. clearOldMessages reads
 * the channel rows from the database and asks for each channel's expired messages, using that
 * channel's day count and unread flag. It then passes each expired message id, with its channel
 * id, to sendActionMessage. The sweep runs on the broadcast thread through onReceive, or on an
 * AsyncTask thread through scheduleDeletion. Both paths need AppContext.instance to be set
 * already.
 */
package com.lanlatro.ufaconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

public class LKKastAutoDelete extends BroadcastReceiver {

    public void clearOldMessages() {
        String STORAGE_PATH = AppContext.instance.getFilesDir().toString();
        AppDatabase lkSender = new MessageSender(AppContext.instance.getApplicationContext());
        Cursor autoDeleteCursor = lkSender.getAutoDeleteChannels();
        // Both do/while loops read the current row before they test isAfterLast, so they need this
        // count guard; on an empty cursor, the first getLong would fail.
        if (autoDeleteCursor.getCount() > 0) {
            autoDeleteCursor.moveToFirst();
                do {
                    long ChannelId = autoDeleteCursor.getLong(autoDeleteCursor.getColumnIndexOrThrow("_id" ));
                    int AutoDeleteDays = autoDeleteCursor.getInt(autoDeleteCursor.getColumnIndexOrThrow("AutoDeleteDays"));
                    int AutoDeleteIncludeUnRead = autoDeleteCursor.getInt(autoDeleteCursor.getColumnIndexOrThrow("AutoDeleteIncludeUnRead"));
                    Cursor messagesCursor = lkSender.getExpiredKasts(ChannelId, AutoDeleteDays, AutoDeleteIncludeUnRead);
                    if (messagesCursor.getCount() > 0) {
                        messagesCursor.moveToFirst();
                        do {
                            long KastId = messagesCursor.getLong(messagesCursor.getColumnIndexOrThrow("_id"));
                            lkSender.sendActionMessage(KastId, ChannelId, true);
                            messagesCursor.moveToNext();
                        } while(!messagesCursor.isAfterLast());
                    }
                    // Each per-channel cursor is closed before the next channel row is read,
                    // whether or not it had rows.
                    messagesCursor.close();
                    autoDeleteCursor.moveToNext();
                } while(!autoDeleteCursor.isAfterLast());
        }
        autoDeleteCursor.close();
    }

    public void scheduleDeletion() {
        // Runs the sweep on AsyncTask's shared executor instead of on the caller's thread.
        AsyncTask.execute(new AutoDeleteRunnable(this));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs the sweep on the receiver's own thread; any exception ends it silently at the point
        // where it was thrown.
        try {
            clearOldMessages();
        } catch (Exception ex) {
            return;
        }

    }




}
