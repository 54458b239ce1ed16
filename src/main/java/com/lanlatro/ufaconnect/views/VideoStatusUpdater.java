/*
 * Refreshes a message's upload controls from its stored upload status, and posts
 * uploadProgressRunnable again every two seconds while the upload is running. Status 2 hides every
 * upload control, 3 shows the upload button, and 1 shows a percentage donut or, before any bytes
 * are sent, an indeterminate spinner.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;

class VideoStatusUpdater implements Runnable {
    final MediaItemView this_;

    VideoStatusUpdater(MediaItemView this_) {
        this.this_ = this_;
    }

    @Override
    public void run() {

        // Without a network the status stays 3, so the upload button is offered.
        int status = 3;

        if(this_.settings.isNetworkConnected()) {
            MessageSender sender = new MessageSender(this_.context);
            status = sender.getUploadStatus(this_.message.id);
        }

        switch (status) {
            case 2:
                this_.donutProgress.setVisibility(View.GONE);
                this_.initialProgress.setVisibility(View.GONE);
                this_.cancelUploadButton.setVisibility(View.GONE);
                this_.uploadButton.setVisibility(View.GONE);
                break;

            case 3:
                this_.donutProgress.setVisibility(View.GONE);
                this_.initialProgress.setVisibility(View.GONE);
                this_.cancelUploadButton.setVisibility(View.GONE);
                this_.uploadButton.setVisibility(View.VISIBLE);
                break;

            case 1:
                MessageSender sender = new MessageSender(this_.context);
                long uploadedLength = sender.getUploadedBytes(this_.message.id);

                // Zero uploaded bytes gives no measurable progress, so the spinner is shown
                // instead of the donut.
                if (uploadedLength != 0) {
                    this_.initialProgress.setVisibility(View.GONE);
                    this_.donutProgress.setVisibility(View.VISIBLE);
                    this_.cancelUploadButton.setVisibility(View.VISIBLE);
                    this_.uploadButton.setVisibility(View.GONE);

                    // The multiplication is done in long before the cast: 300000 of 1200000 bytes
                    // gives 30000000 / 1200000 = 25 percent.
                    int progress = (int) ((100 * uploadedLength) / this_.message.fileSize);
                    this_.donutProgress.setProgress(progress);

                } else {
                    this_.initialProgress.setVisibility(View.VISIBLE);
                    this_.donutProgress.setVisibility(View.GONE);
                    this_.uploadButton.setVisibility(View.GONE);
                    this_.cancelUploadButton.setVisibility(View.GONE);
                }
                break;
        }

        // Any other status value leaves the views unchanged and stops polling.
        if(status == 1) {
            this_.progressHandler.postDelayed(this_.uploadProgressRunnable, 2000L);
        }
    }
}
