/*
 * Cancels a PDF attachment's running download and puts the row's controls back to their
 * not-downloading state.
 */
package com.lanlatro.ufaconnect.views;

import android.os.AsyncTask;
import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class CancelClickListener3 implements View.OnClickListener {
    final PdfAttachmentView owner;

    CancelClickListener3(PdfAttachmentView pdfAttachmentView) {
        owner = pdfAttachmentView;
    }

    @Override
    public void onClick(View v) {
        // The download task is registered in AppContext under the file id as a decimal string, for
        // example 42 gives "42". cancel(true) may interrupt the running task.
        AsyncTask downloadTask = (AsyncTask) AppContext
                .getRegistrationValue(Long.toString(owner.fileId));

        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        owner.cancelDownloadButton.setVisibility(View.GONE);
        owner.downloadButton.setVisibility(View.VISIBLE);
        owner.progressDonut.setVisibility(View.INVISIBLE);
        owner.loadingBar.setVisibility(View.GONE);
    }
}
