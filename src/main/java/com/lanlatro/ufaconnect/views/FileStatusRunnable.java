/*
 * Polls a PDF attachment's server-side file status and mirrors it in the row: 1 while downloading,
 * 2 when done, 3 when not yet downloaded. It reads progress from the partial file on disk. While
 * the status stays 1 it posts owner.uploadCancelTask on owner.handler again after 2 s.
 */
package com.lanlatro.ufaconnect.views;

import android.graphics.Color;
import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.utils.MediaHelper;

import java.io.File;

class FileStatusRunnable implements Runnable {
    final PdfAttachmentView owner;

    FileStatusRunnable(PdfAttachmentView pdfAttachmentView) {
        owner = pdfAttachmentView;
    }

    @Override
    public void run() {
        // The default of 3 means that when offline the row shows the download button and is not
        // polled again.
        int status = 3;
        //check with a check method if pdf uploading or not
        if (owner.toaster.isNetworkConnected()) {
            status = new MessageSender(owner.context).getFileStatus(owner.chatAttachment.id);
        }

        new MediaHelper(owner.context);

        switch (status) {
            case 1:
                owner.chatAttachment.downloadStatus = 1;
                // The partial file is named "temp" plus the file name with no separator, for
                // example chat 7 and "a.pdf" give <filesDir>/LK/Chat/7/tempa.pdf.
                String destPath = owner.context.getFilesDir() + "/LK/Chat/" + owner.chatAttachment.chatId + "/temp" + owner.chatAttachment.fileName;
                File file = new File(destPath);
                owner.chatIcon.setTextColor(Color.GRAY);
                // A fileSize of 0 means the total is unknown, so an indeterminate loading bar is
                // shown and the division below is never reached.
                if (owner.chatAttachment.fileSize != 0) {
                    owner.loadingBar.setVisibility(View.GONE);
                    owner.progressDonut.setVisibility(View.VISIBLE);
                    owner.cancelDownloadButton.setVisibility(View.VISIBLE);


                    // File.length() is 0 if the file doesn't exist yet. Multiplying by 100 in long
                    // before dividing keeps the percentage from truncating: 512000 bytes of
                    // 2048000 gives 51200000 / 2048000 = 25.
                    long tt = file.length() * 100;

                    int newProgress = Integer.valueOf((int) (tt / owner.chatAttachment.fileSize));
                    owner.progressDonut.setProgress(newProgress);
                } else {
                    owner.loadingBar.setVisibility(View.VISIBLE);
                    owner.progressDonut.setVisibility(View.GONE);
                    owner.cancelDownloadButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                owner.chatAttachment.downloadStatus = 2;
                owner.chatIcon.setTextColor(Color.parseColor("#FFCC5E56"));
                owner.downloadButton.setVisibility(View.GONE);
                owner.cancelDownloadButton.setVisibility(View.GONE);
                owner.progressDonut.setVisibility(View.GONE);
                owner.loadingBar.setVisibility(View.GONE);
                break;
            case 3:
                owner.chatAttachment.downloadStatus = 3;
                owner.progressDonut.setVisibility(View.GONE);
                owner.loadingBar.setVisibility(View.GONE);
                owner.cancelDownloadButton.setVisibility(View.GONE);
                owner.downloadButton.setVisibility(View.VISIBLE);
                owner.chatIcon.setTextColor(Color.GRAY);
                break;
        }


        // Only a download in progress is polled again; statuses 2, 3 and any other value stop
        // polling.
        if (status == 1) {
            owner.handler.postDelayed(owner.uploadCancelTask, 2000);
        }
    }
}
