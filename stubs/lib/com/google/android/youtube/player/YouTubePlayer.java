// Stand-in for com.google.android.youtube.player.YouTubePlayer (the YouTube player API is not served by
// any registry); StandInPlayer is the plain player that YouTubePlayerView hands out.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void setFullscreenControlFlags(int flags);

    void setShowFullscreenButton(boolean show);

    void setFullscreen(boolean fullscreen);

    void cuePlaylist(String playlistId);

    void loadVideo(String videoId);

    void play();

    void seekToMillis(int millis);

    int getCurrentTimeMillis();

    void release();

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        INTERNAL_ERROR, NETWORK_ERROR, NOT_PLAYABLE, UNKNOWN
    }
}
