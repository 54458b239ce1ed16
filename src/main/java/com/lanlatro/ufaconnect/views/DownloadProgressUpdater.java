package com.lanlatro.ufaconnect.views;

import android.view.View;

import java.io.File;

import com.lanlatro.ufaconnect.core.MessageSender;

/**
 * Polls the download status of fileId. Status 1 means in progress, 2 means done and 3 means not
 * downloaded. When offline, status stays 3 so the download button shows.
 */
class DownloadProgressUpdater implements Runnable {

    final VideoViewHolder mediaPlayerView;

    DownloadProgressUpdater(VideoViewHolder mediaPlayerView) {
        this.mediaPlayerView = mediaPlayerView;
    }

    @Override
    public void run() {
        MessageSender sender;
        int status = 3;

        if (mediaPlayerView.network.isNetworkConnected()) {
            sender = new MessageSender(mediaPlayerView.context);
            status = sender.getDownloadStatus(mediaPlayerView.fileId);
        }

        switch (status) {
            case 1:
                String filePath = mediaPlayerView.context.getFilesDir()
                        + "/LK/"
                        + mediaPlayerView.folderId
                        + "/"
                        + mediaPlayerView.fileId
                        + "temp"
                        + mediaPlayerView.extension;

                File file = new File(filePath);

                // When size is 0, a percentage cannot be computed, so only the indeterminate
                // spinner is shown.
                if (mediaPlayerView.size != 0) {
                    mediaPlayerView.initialProgress.setVisibility(View.GONE);
                    mediaPlayerView.donutProgress.setVisibility(View.VISIBLE);

                    // Multiplying by 100 before dividing keeps integer precision. For example,
                    // 512000 bytes of a 2048000-byte file gives 51200000 / 2048000 = 25 percent.
                    long temp = file.length();
                    temp *= 100L;
                    temp = (temp / mediaPlayerView.size);
                    int pro = (int) temp;
                    mediaPlayerView.donutProgress.setProgress(pro);
                    mediaPlayerView.loadThumbnail(mediaPlayerView.context.getFilesDir()
                            + "/LK/"
                            + mediaPlayerView.folderId
                            + "/"
                            + mediaPlayerView.fileId
                            + "pv.png");
                } else {
                    mediaPlayerView.initialProgress.setVisibility(View.VISIBLE);
                    mediaPlayerView.donutProgress.setVisibility(View.GONE);
                }
                break;

            case 2:
                mediaPlayerView.donutProgress.setVisibility(View.GONE);
                mediaPlayerView.initialProgress.setVisibility(View.GONE);
                mediaPlayerView.cancelDownloadButton.setVisibility(View.GONE);
                mediaPlayerView.thumbLoadRing.setVisibility(View.VISIBLE);
                mediaPlayerView.thumbLoadButton.setVisibility(View.VISIBLE);
                // The finished file has no "temp" suffix, unlike the partial file read in case 1.
                mediaPlayerView.filePath = mediaPlayerView.context.getFilesDir()
                        + "/LK/"
                        + mediaPlayerView.folderId
                        + "/"
                        + mediaPlayerView.fileId
                        + mediaPlayerView.extension;
                mediaPlayerView.loadThumbnail(mediaPlayerView.context.getFilesDir()
                        + "/LK/"
                        + mediaPlayerView.folderId
                        + "/"
                        + mediaPlayerView.fileId
                        + "pv.png");
                break;

            case 3:
                mediaPlayerView.donutProgress.setVisibility(View.GONE);
                mediaPlayerView.initialProgress.setVisibility(View.GONE);
                mediaPlayerView.cancelDownloadButton.setVisibility(View.GONE);
                mediaPlayerView.downloadButton.setText("{fa-download} " + mediaPlayerView.formatSize());
                mediaPlayerView.downloadButton.setVisibility(View.VISIBLE);
                break;
        }

        // Polling continues every 2 seconds only while the download is in progress. Any other
        // status ends the loop.
        if (status == 1)
            mediaPlayerView.handler.postDelayed(mediaPlayerView.downloadPoller, 2000);
    }
}
