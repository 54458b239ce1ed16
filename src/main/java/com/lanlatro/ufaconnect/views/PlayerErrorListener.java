/*
 * Error callback for a VideoViewHolder's MediaPlayer that handles nothing and returns false, so
 * MediaPlayer then calls its completion listener.
 */
package com.lanlatro.ufaconnect.views;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    final VideoViewHolder owner;

    PlayerErrorListener(VideoViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
