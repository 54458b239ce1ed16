/*
 * Matches the broadcast's itemId to the task's messageId, stores the total size in the PDF task
 * and hands the downloaded byte count to onProgress.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Progress of the PDF download: the task updates its progress ring from the bytes received. Broadcasts for other items are ignored.
 */
class PdfDownloadProgressReceiver extends BroadcastReceiver {
    final MediaHelper.PdfQueuedDownload task;

    PdfDownloadProgressReceiver(MediaHelper.PdfQueuedDownload task) {
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra("itemId", 0) != task.messageId) {
            return;
        }
        // Replaced on every matching broadcast; a missing or zero itemSize leaves 0 and skips
        // onProgress.
        task.totalBytes = intent.getIntExtra("itemSize", 0);
        if (task.totalBytes > 0) {
            task.onProgress(intent.getIntExtra("itemDownloaded", 0));
        }
    }
}
