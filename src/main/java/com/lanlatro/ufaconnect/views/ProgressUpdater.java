/*
 * Polls the upload status of the owning audio view's media item and sets its upload, progress and
 * play controls to match. Status 1 shows either an indeterminate bar or a donut with a percentage.
 * Status 2 shows the play button, and status 3 shows the upload button. The runnable reschedules
 * owner.uploadTick every two seconds only while the status stays at 1.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;

class ProgressUpdater implements Runnable {
    final AudioPlayerView owner;
    ProgressUpdater(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Without a network connection the status stays at 3, so offline the upload button is
        // shown and polling stops.
        int currentStatus = 3;
        if(owner.userSession.isNetworkConnected()) {
            MessageSender mediaDb = new MessageSender(owner.context);
            currentStatus = mediaDb.getUploadStatus(owner.mediaItem.id);
        }
        switch (currentStatus){
            case 1:
                MessageSender mediaDb = new MessageSender(owner.context);
                long uploadedBytes = mediaDb.getUploadedBytes(owner.mediaItem.id);
                // Zero uploaded bytes means no data has been sent yet, so the indeterminate bar is
                // shown instead of the donut.
                if(uploadedBytes!=0){
                    owner.initialProgress.setVisibility(View.GONE);
                    owner.progressDonut.setVisibility(View.VISIBLE);
                    owner.cancelUploadButton.setVisibility(View.VISIBLE);
                    owner.uploadButton.setVisibility(View.GONE);
                    owner.playButton.setVisibility(View.INVISIBLE);
                    // The percentage is uploaded bytes times 100 divided by file size, computed in
                    // long arithmetic: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                    int progress = (int)(uploadedBytes * 100 / owner.mediaItem.fileSize);
                    owner.progressDonut.setProgress(progress);
                } else {
                    owner.initialProgress.setVisibility(View.VISIBLE);
                    owner.progressDonut.setVisibility(View.GONE);
                    owner.uploadButton.setVisibility(View.GONE);
                    owner.playButton.setVisibility(View.INVISIBLE);
                    owner.cancelUploadButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                owner.progressDonut.setVisibility(View.GONE);
                owner.initialProgress.setVisibility(View.GONE);
                owner.cancelUploadButton.setVisibility(View.GONE);
                owner.uploadButton.setVisibility(View.GONE);
                owner.playButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                owner.progressDonut.setVisibility(View.GONE);
                owner.initialProgress.setVisibility(View.GONE);
                owner.cancelUploadButton.setVisibility(View.GONE);
                owner.uploadButton.setVisibility(View.VISIBLE);
                owner.playButton.setVisibility(View.INVISIBLE);
                break;
        }
        // Only status 1 posts owner.uploadTick again on the owner's progressHandler, so polling
        // ends once the status changes. That handler must already exist when this runs.
        if(currentStatus == 1) {
            owner.progressHandler.postDelayed(owner.uploadTick, 2000);
        }
    }
}
