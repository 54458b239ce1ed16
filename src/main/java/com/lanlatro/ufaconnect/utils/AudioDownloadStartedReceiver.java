/*
 * On a started broadcast whose itemId equals the task's messageId, switches the task to its
 * loading view with showLoading.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * DownloadManager has started the audio file: the task shows its loading state. Broadcasts for other items are ignored.
 */
class AudioDownloadStartedReceiver extends BroadcastReceiver {
    final MediaHelper.AudioQueuedDownload task;

    AudioDownloadStartedReceiver(MediaHelper.AudioQueuedDownload task) {
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without itemId compares as 0 and matches only a task whose messageId is 0.
        if (intent.getLongExtra("itemId", 0) != task.messageId) {
            return;
        }
        task.showLoading();
    }
}
