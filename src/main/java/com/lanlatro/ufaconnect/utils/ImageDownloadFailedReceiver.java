/*
 * Matches the broadcast's itemId to the task's messageId and, when they agree, has the image task
 * show failure through onFinished(false).
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The image download has failed: the task shows the retry state. Broadcasts for other items are ignored.
 */
class ImageDownloadFailedReceiver extends BroadcastReceiver {
    final MediaHelper.ImageDownloadTask task;

    ImageDownloadFailedReceiver(MediaHelper.ImageDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An itemId extra that is absent reads as 0, so it matches only a task with messageId 0.
        if (intent.getLongExtra("itemId", 0) != task.messageId) {
            return;
        }
        task.onFinished(false);
    }
}
