/*
 * YouTube player listener that writes a fixed code to the activity's playerState for each event: 6
 * loading, 7 loaded, 8 ad started, 9 video started, 10 ended and 11 error.
 */
package com.lanlatro.ufaconnect.activities;

import com.google.android.youtube.player.YouTubePlayer;

// Records the player's current state on the activity as a numeric code.
class YoutubeStateListener implements YouTubePlayer.PlayerStateChangeListener {
    final YoutubeActivity activity;

    YoutubeStateListener(YoutubeActivity videoActivity) {
        this.activity = videoActivity;
    }

    public void onAdStarted() {
        this.activity.playerState = 8;
    }

    public void onError(YouTubePlayer.ErrorReason reason) {
        // The error reason is discarded; only the code 11 is kept.
        this.activity.playerState = 11;
    }

    public void onLoaded(String videoId) {
        this.activity.playerState = 7;
    }

    public void onLoading() {
        this.activity.playerState = 6;
    }

    public void onVideoEnded() {
        this.activity.playerState = 10;
    }

    public void onVideoStarted() {
        this.activity.playerState = 9;
    }
}
