/*
 * On a tap, queues a download of the view's url through DownloadManager. The download is described
 * as a DownloadItem keyed by kastId, in a folder named after channelId, and the download button is
 * swapped for the cancel button unless the message is being sent.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import app.download.DownloadItem;
import app.download.DownloadManager;

class SendRequestClickListener implements View.OnClickListener {
    final MediaItemView this_;

    SendRequestClickListener(MediaItemView this_) {
        this.this_ = this_;
    }

    @Override
    public void onClick(View v) {

        if (!this_.isSending) {
            this_.cancelDownloadButton.setVisibility(View.VISIBLE);
        }
        this_.downloadButton.setVisibility(View.INVISIBLE);

        DownloadItem banner = new DownloadItem();
        banner.url = this_.url;
        banner.id = this_.kastId;
        // Concatenating with an empty string turns the channel id into text.
        banner.folder = "" + this_.channelId;
        banner.type = 2;
        banner.status = 0;
        // This is called only after url, id, folder, type and status have all been set.
        banner.computeFilePath();
        DownloadManager.start(banner, true, AppSettings.awsConfigured);

    }
}
