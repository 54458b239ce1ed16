/*
 * Checks the current download state of one file and updates the player's progress, button and info
 * views to match, then re-posts downloadProgressTick every 2000 ms only while the download is
 * still running.
 */
package com.lanlatro.ufaconnect.views;

import android.graphics.Color;

import java.io.File;

import com.lanlatro.ufaconnect.core.MessageSender;

class ProgressUpdater2 implements Runnable {
    final AudioPlayerView screen;

    ProgressUpdater2(AudioPlayerView screen) {
        this.screen = screen;
    }

    public void run() {
        // 1 = still downloading, 2 = download finished, 3 = unavailable
        int status;
        if (this.screen.userSession.isNetworkConnected()) {
            status = new MessageSender(this.screen.context).getDownloadState(this.screen.fileName);
        } else {
            // Without a connection the file is treated as unavailable, which shows the download button again
            // and stops polling.
            status = 3;
        }

        switch (status) {
            case 1:
                // Partial data is read from the same path as the final file plus a "temp" suffix
                // before the extension.
                String tempPath = this.screen.context.getFilesDir() + "/LK/" + this.screen.fileId + "/" + this.screen.fileName + "temp" + this.screen.fileExtension;
                File tempFile = new File(tempPath);
                // A zero fileSize would divide by zero, so the indeterminate initialProgress view
                // is shown instead of the percentage donut.
                if (this.screen.fileSize != 0) {
                    this.screen.initialProgress.setVisibility(8);
                    this.screen.progressDonut.setVisibility(0);
                    // Multiplying in long avoids int overflow on large files; for example 512000
                    // bytes written of 2048000 gives 51200000 / 2048000 = 25.
                    long scaledLength = tempFile.length() * 100L;
                    this.screen.progressDonut.setProgress((int)(scaledLength / (long)this.screen.fileSize));
                } else {
                    this.screen.initialProgress.setVisibility(0);
                    this.screen.progressDonut.setVisibility(8);
                }
                break;
            case 2:
                this.screen.progressDonut.setVisibility(8);
                this.screen.initialProgress.setVisibility(8);
                this.screen.cancelDownloadButton.setVisibility(8);
                this.screen.playButton.setVisibility(0);
                this.screen.infoButton.setTextColor(Color.parseColor("#FF99CC00"));
                // filePath is set to the finished file's name without the "temp" suffix, ready for
                // playback.
                this.screen.filePath = this.screen.context.getFilesDir() + "/LK/" + this.screen.fileId + "/" + this.screen.fileName + this.screen.fileExtension;
                break;
            case 3:
                this.screen.progressDonut.setVisibility(8);
                this.screen.initialProgress.setVisibility(8);
                this.screen.cancelDownloadButton.setVisibility(8);
                this.screen.downloadButton.setVisibility(0);
                this.screen.infoText.setText(this.screen.formatSize());
        }

        // Any status other than 1, including values outside 1 to 3 that no case handles, stops the
        // polling loop.
        if (status == 1) {
            this.screen.progressHandler.postDelayed(this.screen.downloadProgressTick, 2000L);
        }

    }
}
