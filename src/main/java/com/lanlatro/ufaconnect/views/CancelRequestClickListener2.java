/*
 * Cancels a PDF attachment's upload when clicked. It looks up the AsyncHttpClient registered in
 * AppContext under the attachment's message uid and cancels that client's requests for this
 * context.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class CancelRequestClickListener2 implements View.OnClickListener {
    final PdfAttachmentView holder;

    CancelRequestClickListener2(PdfAttachmentView pHolder) {
        super();
        holder = pHolder;
    }

    @Override
    public void onClick(View v) {
        AsyncHttpClient client = (AsyncHttpClient) AppContext.getRegistrationValue(holder.self.chatAttachment.messageUid);
        if (client != null) {
            // The true argument lets requests already running be interrupted. The buttons below
            // are reset whether or not a client was found.
            client.cancelRequests(holder.context, true);
        }
        holder.cancelUploadButton.setVisibility(View.GONE);
        holder.uploadButton.setVisibility(View.VISIBLE);
        holder.progressDonut.setVisibility(View.GONE);
        holder.loadingBar.setVisibility(View.GONE);
    }
}
