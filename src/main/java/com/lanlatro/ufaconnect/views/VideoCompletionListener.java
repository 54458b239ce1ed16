/*
 * Bound to one VideoViewHolder. At the end of a clip it calls that holder's releasePlayer, then
 * the static resetPlaybackViews, then clears the holder's isPlaying flag.
 */
package com.lanlatro.ufaconnect.views;

import android.media.MediaPlayer;

/**
 * When a video ends, frees the shared player and returns the row to its thumbnail with play shown
 * and the seek bar at the start.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoViewHolder owner;

    VideoCompletionListener(VideoViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.releasePlayer();
        VideoViewHolder.resetPlaybackViews();
        owner.isPlaying = false;
    }
}
