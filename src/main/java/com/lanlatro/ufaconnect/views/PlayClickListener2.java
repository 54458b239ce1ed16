/*
 * Starts or resumes playback of an AudioPlayer's item when play is tapped, then switches the row
 * to its playing look.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class PlayClickListener2 implements View.OnClickListener {
    final AudioPlayer owner;

    PlayClickListener2(AudioPlayer audioPlayer) {
        owner = audioPlayer;
    }

    @Override
    public void onClick(View view) {
        // currentPath is static, so it records which file the shared player last loaded. A
        // different path loads the new file; the same path resumes the paused player.
        if (!owner.item.filePath.equals(AudioPlayer.currentPath)) {
            owner.playFile(owner.item.filePath, owner.rootView);
            owner.seekBar.setEnabled(true);
        } else {
            // Resuming needs no new prepare, so the visualizer and progress updates are restarted
            // here instead of in AudioPlayerPreparedListener.
            owner.fxVisualizer.setEnabled(true);
            AudioPlayer.mediaPlayer.start();
            owner.updateProgress();
        }

        owner.waveVisualizer.setVisibility(View.VISIBLE);
        owner.infoText.setVisibility(View.INVISIBLE);
        owner.seekText.setVisibility(View.VISIBLE);
        owner.infoIcon.setVisibility(View.INVISIBLE);
        owner.playButton.setVisibility(View.INVISIBLE);
        owner.pauseButton.setVisibility(View.VISIBLE);
    }
}
