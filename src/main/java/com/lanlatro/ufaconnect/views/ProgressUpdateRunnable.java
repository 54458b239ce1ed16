/*
 * Polls the transfer status of a PDF attachment from MessageSender and mirrors it in the row.
 * Status 1 means in progress, 2 done and 3 idle. While the status stays 1 it posts
 * owner.uploadPollTask on owner.handler again every 2 s.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;

class ProgressUpdateRunnable implements Runnable {
    final PdfAttachmentView owner;

    ProgressUpdateRunnable(PdfAttachmentView pdfAttachmentView) {
        owner = pdfAttachmentView;
    }

    @Override
    public void run() {
        // When offline the status stays 3, which shows the upload button and stops polling.
        int status = 3;

        //check with a check method if pdf uploading or not
        if (owner.toaster.isNetworkConnected()) {
            status = new MessageSender(owner.context)
                    .getDownloadStatus(owner.chatAttachment.id);
        }

        switch (status) {
            case 1:
                long uploadBytes = new MessageSender(owner.context)
                        .getDownloadedBytes(owner.chatAttachment.id);

                // Zero bytes means nothing has been transferred yet, so an indeterminate loading
                // bar is shown instead of a percentage.
                if (uploadBytes != 0) {
                    owner.loadingBar.setVisibility(View.GONE);
                    owner.progressDonut.setVisibility(View.VISIBLE);
                    owner.cancelUploadButton.setVisibility(View.VISIBLE);
                    owner.uploadButton.setVisibility(View.GONE);

                    // The long multiply happens before the divide, so the percentage isn't
                    // truncated to 0: 300000 of 1200000 bytes gives 30000000 / 1200000 = 25.
                    int newProgress = Integer.valueOf((int) ((uploadBytes * 100) / owner.chatAttachment.fileSize));
                    owner.progressDonut.setProgress(newProgress);
                } else {
                    owner.loadingBar.setVisibility(View.VISIBLE);
                    owner.progressDonut.setVisibility(View.GONE);
                    owner.uploadButton.setVisibility(View.GONE);
                    owner.cancelUploadButton.setVisibility(View.GONE);
                }
                break;
            // Finished transfers hide all controls. Any status other than 1, 2 or 3 leaves the
            // views as they are and ends polling.
            case 2:
                owner.progressDonut.setVisibility(View.GONE);
                owner.loadingBar.setVisibility(View.GONE);
                owner.cancelUploadButton.setVisibility(View.GONE);
                owner.uploadButton.setVisibility(View.GONE);
                break;
            case 3:
                owner.progressDonut.setVisibility(View.GONE);
                owner.loadingBar.setVisibility(View.GONE);
                owner.cancelUploadButton.setVisibility(View.GONE);
                owner.uploadButton.setVisibility(View.VISIBLE);
                break;
        }

        // reschedules the upload
        if (status == 1) {
            owner.handler.postDelayed(owner.uploadPollTask, 2000);
        }
    }
}
