/*
 * Pauses the shared static player on tap and switches the row back to its idle look.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class PauseClickListener2 implements View.OnClickListener {
    final AudioPlayer owner;

    PauseClickListener2(AudioPlayer audioPlayer) {
        owner = audioPlayer;
    }

    @Override
    public void onClick(View view) {
        // A tap while nothing is playing changes nothing. The player is paused, not released, so
        // PlayClickListener2 can resume the same path.
        if (AudioPlayer.mediaPlayer.isPlaying()) {
            AudioPlayer.mediaPlayer.pause();

            // Null when the visualizer was never set up because audio-capture permission was
            // missing.
            if (owner.fxVisualizer != null) {
                owner.fxVisualizer.setEnabled(false);
            }

            owner.playButton.setVisibility(View.VISIBLE);
            owner.pauseButton.setVisibility(View.INVISIBLE);
            owner.waveVisualizer.setVisibility(View.INVISIBLE);
            owner.infoIcon.setVisibility(View.VISIBLE);
            owner.infoText.setVisibility(View.VISIBLE);
        }
    }
}
