/*
 * Seeks the shared static media player only when the user releases the seek bar, then updates the
 * time label. Progress changes made while dragging are ignored.
 */
package com.lanlatro.ufaconnect.views;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayerView owner;
    SeekBarListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seek bar progress is passed straight to seekTo as milliseconds, so the bar's range must
        // match the track's duration.
        AudioPlayerView.mediaPlayer.seekTo(seekBar.getProgress());
        owner.seekText.setText(owner.formatTime(seekBar.getProgress()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

}
