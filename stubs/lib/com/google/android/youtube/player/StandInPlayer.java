// Part of the YouTube player stand-in: a player that streams nothing. It keeps the video or playlist it
// was given and the position it was sent to, and tells its listeners of each change.
package com.google.android.youtube.player;

class StandInPlayer implements YouTubePlayer {
    String videoId;
    String playlistId;
    boolean fullscreen;
    private int positionMillis;
    private PlaybackEventListener playbackListener;
    private PlayerStateChangeListener stateListener;

    @Override
    public void setFullscreenControlFlags(int flags) {
    }

    @Override
    public void setShowFullscreenButton(boolean show) {
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public void cuePlaylist(String playlistId) {
        this.playlistId = playlistId;
        this.videoId = null;
        positionMillis = 0;
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        this.playlistId = null;
        positionMillis = 0;
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
        }
    }

    @Override
    public void play() {
        if (stateListener != null) stateListener.onVideoStarted();
        if (playbackListener != null) playbackListener.onPlaying();
    }

    @Override
    public void seekToMillis(int millis) {
        positionMillis = millis;
        if (playbackListener != null) playbackListener.onSeekTo(millis);
    }

    @Override
    public int getCurrentTimeMillis() {
        // Never advances on its own, unlike a real player's position while playing; only seeks and
        // loads change it.
        return positionMillis;
    }

    @Override
    public void release() {
        // Later calls still work here, while a released real player throws IllegalStateException.
        playbackListener = null;
        stateListener = null;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }
}
