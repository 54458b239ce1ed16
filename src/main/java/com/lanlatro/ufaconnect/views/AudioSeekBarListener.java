/*
 * Connects the seek bar to the shared static media player. Releasing the thumb seeks to the bar's
 * progress and shows that position as formatted time, while user drags refresh the player's
 * timeStamp.
 */
package com.lanlatro.ufaconnect.views;

import android.widget.SeekBar;

class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoViewHolder player;

    AudioSeekBarListener(final VideoViewHolder player) {
        this.player = player;
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        VideoViewHolder.mediaPlayer.seekTo(seekBar.getProgress());
        player.currentDuration.setText(player.formatTime(seekBar.getProgress()));
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser) {
            // Only user drags touch timeStamp, so progress updates made in code do not count as
            // interaction.
            player.timeStamp = System.currentTimeMillis();
        }
    }
}
