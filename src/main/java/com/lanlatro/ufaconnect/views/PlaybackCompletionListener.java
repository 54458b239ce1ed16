/*
 * When playback finishes, returns the audio view to its idle state: the play button is shown, the
 * visualizer is turned off, the player is released, the seek bar is reset to zero and disabled,
 * and the info views are shown again.
 */
package com.lanlatro.ufaconnect.views;

import android.media.MediaPlayer;
import android.view.View;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayerView this_;

    PlaybackCompletionListener(AudioPlayerView this_) {

        this.this_ = this_;
    }

    @Override
    public void onCompletion(MediaPlayer mtb) {


        this_.playButton.setVisibility(View.VISIBLE);
        this_.pauseButton.setVisibility(View.INVISIBLE);

        // The visualizer may be null, so it is checked before use.
        if(this_.visualizer != null){
            this_.visualizer.setEnabled(false);
        }

        this_.releasePlayer();

        this_.visualizerView.setVisibility(View.INVISIBLE);
        this_.seekBar.setProgress(0);
        this_.seekText.setVisibility(View.INVISIBLE);
        this_.seekBar.setEnabled(false);
        this_.infoButton.setVisibility(View.VISIBLE);
        this_.infoText.setVisibility(View.VISIBLE);

    }
}
