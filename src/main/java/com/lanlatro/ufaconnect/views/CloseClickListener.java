/*
 * Cancels an image download for a media item, found as the task registered under the message uid,
 * then hides the cancel button and both progress indicators. The download button comes back only
 * when the item is not being sent, so an outgoing item never offers a download.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.MediaHelper;

class CloseClickListener implements View.OnClickListener {
    final MediaItemView owner;

    CloseClickListener(MediaItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        MediaHelper.ImageDownloadTask task = (MediaHelper.ImageDownloadTask) AppContext.getRegistrationValue(owner.itemSelf.message.messageUid);
        if (task != null)
            task.cancelDownload();
        owner.cancelDownloadButton.setVisibility(View.GONE);
        if (!owner.isSending) owner.downloadButton.setVisibility(View.VISIBLE);
        owner.donutProgress.setVisibility(View.GONE);
        owner.initialProgress.setVisibility(View.GONE);
    }
}
