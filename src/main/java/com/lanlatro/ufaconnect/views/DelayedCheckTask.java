/*
 * Checks once whether a message's upload has started. If it has, the view switches to its
 * uploading controls and calls showUploading; if the status is still 0, uploadStartRunnable is
 * posted again after one second.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;

class DelayedCheckTask implements Runnable {
    final MediaItemView this_;

    DelayedCheckTask(MediaItemView this_) {
        this.this_ = this_;
    }

    @Override
    public void run() {

        MessageSender sender = new MessageSender(this_.context);
        int status = sender.getUploadStatus(this_.message.id);

        if(status >= 1) {

            // Any status of 1 or more is stored as 1.
            this_.message.uploadStatus = 1;
            this_.uploadButton.setVisibility(View.GONE);
            this_.cancelUploadButton.setVisibility(View.VISIBLE);
            this_.donutProgress.setVisibility(View.VISIBLE);
            this_.initialProgress.setVisibility(View.GONE);
            this_.showUploading();

        }

        if(status == 0) {
            this_.actionHandler.postDelayed(this_.uploadStartRunnable,1000L);
        }
    }
}
