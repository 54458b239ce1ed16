/*
 * Starts a PDF attachment download when its download button is tapped.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.utils.MediaHelper;

class DownloadClickListener implements View.OnClickListener {
    final PdfAttachmentView owner;

    DownloadClickListener(PdfAttachmentView pdfAttachmentView) {
        owner = pdfAttachmentView;
    }

    @Override
    public void onClick(View v) {
        // The controls swap before the download starts, so the cancel button is ready at once.
        owner.cancelDownloadButton.setVisibility(View.VISIBLE);
        owner.downloadButton.setVisibility(View.INVISIBLE);
        MediaHelper utils = new MediaHelper(owner.context);
        // The row's views are passed in so the helper can update progress and controls itself. The
        // returned info is kept on the view.
        owner.attachmentInfo = utils.startPdfDownload(owner.fileName, owner.chatId, owner.fileId, false, owner.progressDonut, owner.cancelDownloadButton, owner.loadingBar, owner.downloadButton, owner.pdfIcon, owner.holder);
    }
}
