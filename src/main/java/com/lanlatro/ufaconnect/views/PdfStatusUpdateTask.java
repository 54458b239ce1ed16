/*
 * Polls the download state of one PDF attachment and updates its view. The status comes from
 * MessageSender for holder.fileId, or is forced to 3 when the network is down. Status 1 shows
 * progress, 2 shows the ready icon and stores the final path, and 3 offers the download button.
 */
package com.lanlatro.ufaconnect.views;

import android.graphics.Color;
import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;

import java.io.File;

class PdfStatusUpdateTask implements Runnable {
    final PdfAttachmentView holder;
    PdfStatusUpdateTask(PdfAttachmentView pHolder) {
        holder = pHolder;
    }

    @Override
    public void run() {
        int downloadStatus = 0;
        boolean networkAvailable = holder.toaster.isNetworkConnected();
        if (networkAvailable) {
            downloadStatus = new MessageSender(holder.context).getMediaDownloadingStatus(holder.fileId);
        } else {
            // if network down treat as not downloaded
            downloadStatus = 3;
        }
        switch (downloadStatus) {
            // downloading
            case 1:
                // Progress is measured from the size of the partial file, fileId plus "temp.pdf"
                // in the chat's folder under app storage. File.length returns 0 while that file
                // does not exist yet.
                String downloadedFilePagePath = holder.context.getFilesDir() + "/LK/" + holder.chatId + "/" + holder.fileId + "temp.pdf";
                File tempFile = new File(downloadedFilePagePath);
                // A known size gives a determinate donut: 512000 of 2048000 bytes is 51200000 /
                // 2048000 = 25%. Size 0 would divide by zero, so the indeterminate bar shows
                // instead. The product is a long, so large files do not overflow.
                if (holder.fileSize != 0) {
                    holder.loadingBar.setVisibility(View.GONE);
                    holder.progressDonut.setVisibility(View.VISIBLE);
                    int progress = (int) ((tempFile.length() * 100) / holder.fileSize);
                    holder.progressDonut.setProgress(progress);
                } else {
                    holder.loadingBar.setVisibility(View.VISIBLE);
                    holder.progressDonut.setVisibility(View.GONE);
                }
                break;

            //downloaded
            case 2:
                holder.progressDonut.setVisibility(View.GONE);
                holder.loadingBar.setVisibility(View.GONE);
                holder.cancelDownloadButton.setVisibility(View.GONE);
                holder.pdfIcon.setTextColor(Color.parseColor("#FFCC5E56"));
                holder.pdfIcon.setClickable(true);
                // The finished file's path, without the temp suffix, is stored in holder.fileHash.
                String filePagePath = holder.context.getFilesDir() + "/LK/" + holder.chatId + "/" + holder.fileId + ".pdf";
                holder.fileHash = filePagePath;
                break;

            //not downloaded, offer the download option
            case 3:
                holder.progressDonut.setVisibility(View.GONE);
                holder.loadingBar.setVisibility(View.GONE);
                holder.cancelDownloadButton.setVisibility(View.GONE);
                // The button text is the download icon markup followed by holder.formatSize().
                holder.downloadButton.setText("{fa-download} " + holder.formatSize());
                holder.downloadButton.setVisibility(View.VISIBLE);
                break;
        }

        // Polling continues only while the status is 1. Status 2, 3 or any other value ends it,
        // and the holder's downloadPollTask is re-posted every 2000 ms.
        if (downloadStatus == 1) {
            holder.handler.postDelayed(holder.downloadPollTask, 2000);
        }
    }
}
