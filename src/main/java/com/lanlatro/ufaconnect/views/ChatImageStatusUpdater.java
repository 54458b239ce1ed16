/*
 * Refreshes a chat media message's download display from its stored download status, and posts
 * downloadIdleRunnable again while the download is still running. Status 3 shows the download
 * button, 2 loads the finished image and hides every progress control, and 1 shows either a
 * percentage donut or an indeterminate spinner. The pvSent flag on the view is shared with
 * ChatImageRetryTask, so the preview image loads at most once between the two.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.utils.MediaHelper;

import java.io.File;

class ChatImageStatusUpdater implements Runnable {
    final MediaItemView this_;

    ChatImageStatusUpdater(MediaItemView this_) {
        this.this_ = this_;
    }

    @Override
    public void run() {

        // Defaults to 3, so that with no network the view shows the download button without
        // querying the sender.
        int status = 3;
        if(this_.settings.isNetworkConnected()) {
            MessageSender sender = new MessageSender(this_.context);
            status = sender.getDownloadStatus(this_.message.id);
        }

        MediaHelper mediaHelper = new MediaHelper(this_.context);
        switch (status) {
            case 3: {

                this_.message.downloadStatus = 3;

                this_.donutProgress.setVisibility(View.GONE);
                this_.initialProgress.setVisibility(View.GONE);
                this_.cancelDownloadButton.setVisibility(View.GONE);
                // The download button stays hidden for messages that are being sent.
                if(!this_.isSending) {
                    this_.downloadButton.setVisibility(View.VISIBLE);
                }
            }

            break;

            case 2: {
                this_.message.downloadStatus = 2;
                // Media types 1 and 5 load the full file <id>.jpeg; other types show only the
                // preview pv<id>.jpeg.
                if(this_.message.mediaType == 1 || this_.message.mediaType == 5) {
                    mediaHelper.loadLocalImage(this_.messageImage, "Chat/" + Long.toString(this_.message.chatId), this_.message.id + ".jpeg", this_.isSending);
                } else {
                    mediaHelper.loadLocalImage(this_.messageImage, "Chat/" + Long.toString(this_.message.chatId), "pv" + this_.message.id + ".jpeg", this_.isSending);
                }
                this_.downloadButton.setVisibility(View.GONE);
                this_.cancelDownloadButton.setVisibility(View.GONE);
                this_.donutProgress.setVisibility(View.GONE);
                this_.initialProgress.setVisibility(View.GONE);
            }
            break;

            case 1: {
                this_.message.downloadStatus = 1;
                if (!this_.pvSent) {
                    MessageSender sender = new MessageSender(this_.context);
                    int previewProgress = sender.getPreviewStatus(this_.message.id);

                    if (previewProgress >= 1) {
                        this_.message.hasPreview = previewProgress;
                        mediaHelper.loadLocalImage(this_.messageImage, "Chat/" + Long.toString(this_.message.chatId), "pv" + this_.message.id + ".jpeg", this_.isSending);
                        this_.pvSent = true;
                    }
                }

                // The partial file on disk is measured to derive the progress.
                String filePath = this_.context.getFilesDir() + "/LK/Chat/" + this_.message.chatId + "/" + this_.message.fileName;
                File pathFile = new File(filePath);
                // A zero fileSize gives no total to compare against, so the indeterminate spinner
                // is shown and the division below is never reached.
                if(this_.message.fileSize != 0) {

                    this_.initialProgress.setVisibility(View.GONE);
                    this_.donutProgress.setVisibility(View.VISIBLE);
                    if(!this_.isSending) {
                        this_.cancelDownloadButton.setVisibility(View.VISIBLE);
                    }
                    // The multiplication is done in long before the cast: 250000 bytes of a
                    // 1000000-byte file gives 25000000 / 1000000 = 25 percent.
                    int progressBytes = (int)((pathFile.length() * 100)/this_.message.fileSize);
                    this_.donutProgress.setProgress(progressBytes);

                } else {
                    this_.initialProgress.setVisibility(View.VISIBLE);
                    this_.donutProgress.setVisibility(View.GONE);
                    this_.cancelDownloadButton.setVisibility(View.GONE);

                }
            }
            break;
        }


        // Only the in-progress status is polled again; every other value ends the updates.
        if(status == 1) {
            this_.progressHandler.postDelayed(this_.downloadIdleRunnable, 2000L);
        }
    }
}
