package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;

/**
 * Waits for a transfer to begin, then switches the view to its progress display.
 */
class DownloadStartRunnable implements Runnable {
    final PdfAttachmentView owner;

    DownloadStartRunnable(PdfAttachmentView pdfAttachmentView) {
        owner = pdfAttachmentView;
    }

    @Override
    public void run() {
        //check with a check method if pdf uploading or not


        int status = new MessageSender(owner.context)
                .getUploadStatus(owner.chatAttachment.id);

        //if upload has started show its progress
        if (status >= 1) {

            owner.chatAttachment.uploadStatus = 1;

            owner.uploadButton.setVisibility(View.GONE);
            owner.cancelUploadButton.setVisibility(View.VISIBLE);
            owner.progressDonut.setVisibility(View.VISIBLE);
            owner.loadingBar.setVisibility(View.GONE);

            owner.showUploading();
        }

        // reschedules the upload
        if (status == 0) {
            owner.uploadHandler.postDelayed(owner.uploadStartTask, 1000);
        }
    }
}
