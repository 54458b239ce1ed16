package com.lanlatro.ufaconnect.views;

import android.graphics.Color;

import java.io.File;

import com.lanlatro.ufaconnect.core.MessageSender;

/**
 * Polls the download state of the screen's file and updates its views; reschedules itself every
 * 2000 ms only while the download is still running.
 */
class ProgressUpdater2 implements Runnable {
    final AudioPlayerView screen;

    ProgressUpdater2(AudioPlayerView screen) {
        this.screen = screen;
    }

    public void run() {
        // 1 = still downloading, 2 = download finished, 3 = unavailable
        int status;
        if (this.screen.connection.isConnected()) {
            status = new MessageSender(this.screen.context).getDownloadState(this.screen.fileName);
        } else {
            // Without a connection the file is treated as unavailable, which shows the error view
            // and stops polling.
            status = 3;
        }

        switch (status) {
            case 1:
                String tempPath = this.screen.context.getFilesDir() + "/LK/" + this.screen.folderName + "/" + this.screen.fileName + "temp" + this.screen.fileExtension;
                File tempFile = new File(tempPath);
                // A zero total size would divide by zero below, so the indeterminate indicator is
                // shown instead.
                if (this.screen.totalSize != 0) {
                    this.screen.loadingIndicator.setVisibility(8);
                    this.screen.progressBar.setVisibility(0);
                    // Scaling by 100 before dividing gives a percentage in long arithmetic, e.g.
                    // 512 of 2048 bytes gives 51200 / 2048 = 25.
                    long scaledLength = tempFile.length() * 100L;
                    this.screen.progressBar.setProgress((int)(scaledLength / (long)this.screen.totalSize));
                } else {
                    this.screen.loadingIndicator.setVisibility(0);
                    this.screen.progressBar.setVisibility(8);
                }
                break;
            case 2:
                this.screen.progressBar.setVisibility(8);
                this.screen.loadingIndicator.setVisibility(8);
                this.screen.downloadPanel.setVisibility(8);
                this.screen.readyView.setVisibility(0);
                this.screen.statusText.setTextColor(Color.parseColor("#FF99CC00"));
                // The finished file has no "temp" suffix, unlike the in-progress path above.
                this.screen.filePath = this.screen.context.getFilesDir() + "/LK/" + this.screen.folderName + "/" + this.screen.fileName + this.screen.fileExtension;
                break;
            case 3:
                this.screen.progressBar.setVisibility(8);
                this.screen.loadingIndicator.setVisibility(8);
                this.screen.downloadPanel.setVisibility(8);
                this.screen.errorView.setVisibility(0);
                this.screen.errorText.setText(this.screen.getErrorMessage());
        }

        // States 2 and 3 end polling; any other status also stops without a repost.
        if (status == 1) {
            this.screen.handler.postDelayed(this.screen.progressRunnable, 2000L);
        }

    }
}
