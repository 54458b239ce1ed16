/*
 * Starts the PDF task for a message when clicked. The view switches to the indeterminate loading
 * bar with both download buttons hidden. MediaHelper.startPdfTask is called for this message, and
 * its return value is kept in holder.attachmentInfo.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import app.feed.ChatMessage;
import com.lanlatro.ufaconnect.utils.MediaHelper;

class ShowDetailClickListener implements View.OnClickListener {
    final PdfAttachmentView holder;
    final ChatMessage node;
    ShowDetailClickListener(PdfAttachmentView pHolder, ChatMessage pNode) {
        super();
        holder = pHolder;
        node = pNode;
    }

    @Override
    public void onClick(View v) {
        holder.loadingBar.setVisibility(View.VISIBLE);
        holder.cancelDownloadButton.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.GONE);
        MediaHelper mediaHelper = new MediaHelper(holder.context);
        holder.attachmentInfo = mediaHelper.startPdfTask(false, holder.self, this.node);
    }
}
