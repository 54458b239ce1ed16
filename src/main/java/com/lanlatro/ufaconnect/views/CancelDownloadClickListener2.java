/*
 * Cancels a PDF attachment's download when clicked. It looks up the ActionHandler registered in
 * AppContext under the attachment's message uid and cancels it if one is found.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import app.events.ActionHandler;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class CancelDownloadClickListener2 implements View.OnClickListener {
    final PdfAttachmentView holder;

    CancelDownloadClickListener2(PdfAttachmentView pHolder) {
        super();
        holder = pHolder;
    }

    @Override
    public void onClick(View v) {
        ActionHandler actionHandler = (ActionHandler) AppContext.getRegistrationValue(holder.self.chatAttachment.messageUid);
        if (actionHandler != null) {
            actionHandler.cancelDownload();
        }
        // The view is reset even when no handler is registered. The download button comes back and
        // the cancel button and both progress indicators are hidden.
        holder.cancelDownloadButton.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.progressDonut.setVisibility(View.GONE);
        holder.loadingBar.setVisibility(View.GONE);
    }
}
