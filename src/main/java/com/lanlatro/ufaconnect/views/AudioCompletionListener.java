/*
 * Resets an AudioPlayer when its track plays to the end. It swaps the pause control back to play,
 * stops and releases playback, rewinds and locks the seek bar, restores the info views, and then
 * reports the finished item to the player's listener.
 */
package com.lanlatro.ufaconnect.views;

import android.media.MediaPlayer;
import android.view.View;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer player;

    AudioCompletionListener(AudioPlayer owner) {
        player = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        player.playButton.setVisibility(View.VISIBLE);
        player.pauseButton.setVisibility(View.INVISIBLE);

        // fxVisualizer is only set up when RECORD_AUDIO was available at prepare time, so it may
        // still be null here.
        if (player.fxVisualizer != null) {
            player.fxVisualizer.setEnabled(false);
        }

        player.releasePlayer();

        player.waveVisualizer.setVisibility(View.INVISIBLE);
        player.seekBar.setProgress(0);
        player.seekText.setVisibility(View.INVISIBLE);
        // The seek bar stays locked until a later prepare or a new file in PlayClickListener2
        // enables it again.
        player.seekBar.setEnabled(false);
        player.infoIcon.setVisibility(View.VISIBLE);
        player.infoText.setVisibility(View.VISIBLE);

        if (player.listener != null) {
            player.listener.onSourceSelected(player.item);
        }
    }
}
