package com.lanlatro.ufaconnect.views;

import android.view.View;

import app.feed.ChatMessage;
import com.lanlatro.ufaconnect.utils.MediaHelper;

/**
 * Retries loading a PDF row. It shows the loading bar in place of the upload button, then hands
 * the stored chat message back to MediaHelper for the owner's view.
 */
class RetryClickListener implements View.OnClickListener {
    final PdfAttachmentView owner;
    final MediaHelper utils;
    final ChatMessage task;

    RetryClickListener(PdfAttachmentView pdfAttachmentView, MediaHelper utils, ChatMessage task) {
        this.owner = pdfAttachmentView;
        this.utils = utils;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        // The loading bar appears before the reload so the row shows activity at once.
        owner.loadingBar.setVisibility(View.VISIBLE);
        owner.uploadButton.setVisibility(View.GONE);
        utils.loadPdfRow(task, owner.self);
    }
}
