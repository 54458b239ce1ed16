/*
 * Polls the download status of the holder's remote item and updates its progress views to match.
 * Status 1 shows a percentage taken from the size of the partial file on disk. Status 2 switches
 * the holder to the finished file and its play controls. Status 3, which is also the result when
 * offline, shows the download button with the file size. After a status of 1, each run posts r on
 * the holder's handler again after 2000 ms, so polling stops on any other value.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import java.io.File;

import com.lanlatro.ufaconnect.core.MessageSender;

class DownloadProgressUpdater implements Runnable {

    final VideoViewHolder mediaPlayerView;

    DownloadProgressUpdater(VideoViewHolder mediaPlayerView) {
        this.mediaPlayerView = mediaPlayerView;
    }

    @Override
    public void run() {
        MessageSender sender;
        // Defaults to 3 so that with no network the item shows as not downloaded, without asking
        // the server.
        int status = 3;

        if (mediaPlayerView.network.isNetworkConnected()) {
            sender = new MessageSender(mediaPlayerView.mainApp);
            status = sender.getDownloadStatus(mediaPlayerView.remoteId);
        }

        switch (status) {
            case 1:
                String filePath = mediaPlayerView.mainApp.getFilesDir()
                        + "/LK/"
                        + mediaPlayerView.channelid
                        + "/"
                        + mediaPlayerView.remoteId
                        + "temp"
                        + mediaPlayerView.FileExtension;

                File file = new File(filePath);

                // A zero filesize would divide by zero below, so the spinner with no percentage is
                // shown instead.
                if (mediaPlayerView.filesize != 0) {
                    mediaPlayerView.circularProgress.setVisibility(View.GONE);
                    mediaPlayerView.downProgress.setVisibility(View.VISIBLE);

                    // Multiplying by 100 before dividing keeps the integer division from
                    // truncating to 0; for example 2,500,000 of 10,000,000 bytes gives 250,000,000
                    // / 10,000,000 = 25.
                    long temp = file.length();
                    temp *= 100L;
                    temp = (temp / mediaPlayerView.filesize);
                    int pro = (int) temp;
                    mediaPlayerView.downProgress.setProgress(pro);
                    mediaPlayerView.loadThumpNail(mediaPlayerView.mainApp.getFilesDir()
                            + "/LK/"
                            + mediaPlayerView.channelid
                            + "/"
                            + mediaPlayerView.remoteId
                            + "pv.png");
                } else {
                    mediaPlayerView.circularProgress.setVisibility(View.VISIBLE);
                    mediaPlayerView.downProgress.setVisibility(View.GONE);
                }
                break;

            case 2:
                mediaPlayerView.downProgress.setVisibility(View.GONE);
                mediaPlayerView.circularProgress.setVisibility(View.GONE);
                mediaPlayerView.cancelDownload.setVisibility(View.GONE);
                mediaPlayerView.loadBtnRingThump.setVisibility(View.VISIBLE);
                mediaPlayerView.loadBtnThump.setVisibility(View.VISIBLE);
                // The finished file has the same path as the partial one, without the temp suffix.
                mediaPlayerView.f = mediaPlayerView.mainApp.getFilesDir()
                        + "/LK/"
                        + mediaPlayerView.channelid
                        + "/"
                        + mediaPlayerView.remoteId
                        + mediaPlayerView.FileExtension;
                mediaPlayerView.loadThumpNail(mediaPlayerView.mainApp.getFilesDir()
                        + "/LK/"
                        + mediaPlayerView.channelid
                        + "/"
                        + mediaPlayerView.remoteId
                        + "pv.png");
                break;

            case 3:
                mediaPlayerView.downProgress.setVisibility(View.GONE);
                mediaPlayerView.circularProgress.setVisibility(View.GONE);
                mediaPlayerView.cancelDownload.setVisibility(View.GONE);
                mediaPlayerView.download.setText("{fa-download} " + mediaPlayerView.getDownloadFileSize());
                mediaPlayerView.download.setVisibility(View.VISIBLE);
                break;
        }

        // Any status other than 1, including values no case handles, ends the polling.
        if (status == 1)
            mediaPlayerView.handler.postDelayed(mediaPlayerView.r, 2000);
    }
}
