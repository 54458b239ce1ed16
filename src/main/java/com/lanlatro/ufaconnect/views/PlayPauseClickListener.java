/*
 * Starts or resumes playback on a tap and switches the audio view to its playing layout.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
    final AudioPlayerView this_;

    PlayPauseClickListener(AudioPlayerView this_) {
        this.this_ = this_;
    }

    @Override
    public void onClick(View view) {

        // currentPath and mediaPlayer are static and shared by all audio views. A match means the
        // shared player already holds this file, so it is resumed in place rather than started
        // again through startPlayback.
        if (this_.filePath.equals(AudioPlayerView.currentPath)) {

            this_.visualizer.setEnabled(true);
            AudioPlayerView.mediaPlayer.start();
            this_.updateProgress();
        } else {
            this_.startPlayback(this_.filePath, this_.rootView);
            this_.seekBar.setEnabled(true);
        }

        this_.visualizerView.setVisibility(View.VISIBLE);
        this_.infoText.setVisibility(View.INVISIBLE);
        this_.seekText.setVisibility(View.VISIBLE);
        this_.infoButton.setVisibility(View.INVISIBLE);
        this_.playButton.setVisibility(View.INVISIBLE);
        this_.pauseButton.setVisibility(View.VISIBLE);
    }
}
