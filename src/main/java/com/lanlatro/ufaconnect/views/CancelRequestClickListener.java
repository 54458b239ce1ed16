/*
 * Cancels an upload in progress for a media item. It looks up the HTTP client registered in
 * AppContext under the message's uid and cancels that client's requests for the item's context,
 * letting running requests be interrupted. It then puts the item's controls back so the upload
 * button shows again. The controls are reset even when no client is registered.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class CancelRequestClickListener implements View.OnClickListener {
    final MediaItemView owner;

    CancelRequestClickListener(MediaItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AsyncHttpClient client = (AsyncHttpClient) AppContext.getRegistrationValue(owner.itemSelf.message.messageUid);
        if (client != null) {
            client.cancelRequests(owner.context, true);
        }
        owner.cancelUploadButton.setVisibility(View.GONE);
        owner.uploadButton.setVisibility(View.VISIBLE);
        owner.donutProgress.setVisibility(View.GONE);
        owner.initialProgress.setVisibility(View.GONE);
    }
}
