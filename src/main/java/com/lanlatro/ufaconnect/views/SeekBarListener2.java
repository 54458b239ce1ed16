/*
 * Lets the user seek the shared static player with an AudioPlayer's seek bar.
 */
package com.lanlatro.ufaconnect.views;

import android.widget.SeekBar;

class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayer owner;

    SeekBarListener2(AudioPlayer audioPlayer) {
        owner = audioPlayer;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking happens only when the drag ends, not on every progress change. Progress is in
        // milliseconds because the bar's max is set to the track duration.
        AudioPlayer.mediaPlayer.seekTo(seekBar.getProgress());
        owner.seekText.setText(owner.formatTime(seekBar.getProgress()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }
}
