/*
 * Restarts a video download for a VideoViewHolder after a network check. It shows the cancel
 * button, hides the download button and disables the seek bar while the download runs, keeping the
 * task from startVideoDownload in owner.task. With no network nothing changes.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.utils.MediaHelper;

class ResendClickListener implements View.OnClickListener {
    final VideoViewHolder owner;

    ResendClickListener(VideoViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MediaHelper mediaHelper = new MediaHelper(owner.mainApp);
        if (owner.network.ensureNetwork()) {
            owner.cancelDownload.setVisibility(View.VISIBLE);
            owner.download.setVisibility(View.GONE);
            owner.seekBar.setEnabled(false);
            owner.task = mediaHelper.startVideoDownload(owner.fileurl, false, owner.channelid, owner.remoteId, false, owner.surfaceCallback);
        }
    }
}
