/*
 * Matches the broadcast's itemId to the task's messageId and, on a match, reports success through
 * onFinished(true).
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The audio file download has finished: the task shows the result. Broadcasts for other items are ignored.
 */
class AudioDownloadSuccessReceiver extends BroadcastReceiver {
    final MediaHelper.AudioQueuedDownload task;

    AudioDownloadSuccessReceiver(MediaHelper.AudioQueuedDownload task) {
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This comparison keeps one message's result off another message's row; a missing itemId
        // reads as 0.
        if (intent.getLongExtra("itemId", 0) != task.messageId) {
            return;
        }
        task.onFinished(true);
    }
}
