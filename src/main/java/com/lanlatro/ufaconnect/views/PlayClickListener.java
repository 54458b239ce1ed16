/*
 * Starts downloading an AudioPlayerView's audio file when tapped, provided
 * userSession.ensureNetwork returns true; otherwise the tap does nothing.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.utils.MediaHelper;

class PlayClickListener implements View.OnClickListener {
    final AudioPlayerView this_;

    PlayClickListener(AudioPlayerView this_) {
        this.this_ = this_;
    }

    @Override
    public void onClick(View view) {

        MediaHelper mediaHelper = new MediaHelper(this_.context);
        if (this_.userSession.ensureNetwork()) {

            this_.cancelDownloadButton.setVisibility(View.VISIBLE);
            this_.downloadButton.setVisibility(View.GONE);
            this_.seekBar.setEnabled(false);

            // MediaHelper receives the player's controls so it can update them during the
            // download; the record it returns is kept in fileRecord.
            this_.fileRecord = mediaHelper.startAudioDownload(this_.fileName, this_.fileId, this_.remoteId, false, this_.playButton, this_.progressDonut, this_.cancelDownloadButton, this_.initialProgress, this_.downloadButton, this_.self);
        }

    }
}
