/*
 * Leaves playback errors unhandled: returning false makes MediaPlayer call its completion listener
 * next, if one is set.
 */
package com.lanlatro.ufaconnect.views;

import android.media.MediaPlayer;

class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    final AudioPlayerView this_;

    PlaybackErrorListener(AudioPlayerView this_) {

        this.this_ = this_;
    }

    @Override
    public boolean onError(MediaPlayer mtb, int what, int extra) {

        return false;
    }
}
