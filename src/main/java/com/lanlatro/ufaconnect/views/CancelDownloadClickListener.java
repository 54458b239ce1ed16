/*
 * Submits a download request built from the owning media item's url, id and channel, then puts
 * that item's controls back into the idle download state.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import app.download.DownloadItem;
import app.download.DownloadManager;

import com.lanlatro.ufaconnect.core.basecore.AppSettings;

class CancelDownloadClickListener implements View.OnClickListener {
    final MediaItemView owner;
    CancelDownloadClickListener(MediaItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A new DownloadItem is filled from the owner's fields, with folder set to the channel id
        // as text (channel 42 gives "42"). computeFilePath runs only after all of these fields are
        // set.
        DownloadItem tempDi = new DownloadItem();
        tempDi.url = owner.url;
        tempDi.id = owner.kastId;
        tempDi.folder = "" + owner.channelId;
        tempDi.type = 2;
        tempDi.status = 2;
        tempDi.computeFilePath();
        DownloadManager.submit(tempDi, AppSettings.awsConfigured);
        owner.cancelDownloadButton.setVisibility(View.GONE);
        // The download button comes back only when the item is not in sending mode, but its size
        // label is refreshed either way.
        if(!owner.isSending)
            owner.downloadButton.setVisibility(View.VISIBLE);
        owner.downloadButton.setText("{fa-download} " + owner.formatSize());
        owner.donutProgress.setVisibility(View.INVISIBLE);
        owner.initialProgress.setVisibility(View.GONE);
    }
}
