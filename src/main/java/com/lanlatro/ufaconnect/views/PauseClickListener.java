/*
 * Pauses the static media player shared through AudioPlayerView and switches the owner's controls
 * from the playing layout to the paused layout.
 */
package com.lanlatro.ufaconnect.views;

import android.media.audiofx.Visualizer;
import android.view.View;

class PauseClickListener implements View.OnClickListener {
    final AudioPlayerView owner;
    PauseClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when the player is not playing. A null visualizer is skipped, and the
        // play button, info button and info text become visible again.
        if(AudioPlayerView.mediaPlayer.isPlaying()){
            AudioPlayerView.mediaPlayer.pause();
            Visualizer visualizer = owner.visualizer;
            if (visualizer != null) {
                visualizer.setEnabled(false);
            }
            owner.playButton.setVisibility(View.VISIBLE);
            owner.pauseButton.setVisibility(View.INVISIBLE);
            owner.visualizerView.setVisibility(View.INVISIBLE);
            owner.infoButton.setVisibility(View.VISIBLE);
            owner.infoText.setVisibility(View.VISIBLE);
        }
    }
}
