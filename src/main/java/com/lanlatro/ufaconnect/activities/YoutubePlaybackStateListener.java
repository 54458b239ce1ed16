package com.lanlatro.ufaconnect.activities;

import com.google.android.youtube.player.YouTubePlayer;

/**
 * Playback state listener that keeps the activity's
 * player state and playback position up to date.
 */
class YoutubePlaybackStateListener implements YouTubePlayer.PlaybackEventListener {
    /**
     * Callback owner activity.
     */
    private final YoutubeActivity activity;
    /**
     * YouTubePlayer
     */
    private final YouTubePlayer player;

    /**
     * Creates a listener tied to the activity and player.
     *
     * @param callbackOwner callback owner activity.
     * @param playerView    YouTube player.
     */
    YoutubePlaybackStateListener(final YoutubeActivity callbackOwner, final YouTubePlayer playerView) {
        activity = callbackOwner;
        player = playerView;
    }

    @Override
    public void onPlaying() {
        // 1: playing
        activity.playerState = 1;
    }

    /**
     * State codes are 1 playing, 2 paused, 3 stopped, 4 buffering, 5 seeking. Position is saved
     * only on pause and buffering, so stop and seek leave the last saved position.
     */
    @Override
    public void onPaused() {
        // 2: paused, remember position
        activity.playerState = 2;
        activity.lastPosition = player.getCurrentTimeMillis();
    }

    @Override
    public void onStopped() {
        // 3: stopped
        activity.playerState = 3;
    }

    @Override
    public void onBuffering(final boolean buffering) {
        // 4: buffering, remember position
        activity.playerState = 4;
        activity.lastPosition = player.getCurrentTimeMillis();
    }

    @Override
    public void onSeekTo(final int newPositionMillis) {
        // 5: seeking
        activity.playerState = 5;
    }
}
