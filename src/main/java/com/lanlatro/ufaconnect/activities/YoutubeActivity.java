/*
 * Full-screen YouTube player for one video or a playlist named in the launching intent. onCreate
 * reads the ids, starts asynchronous player initialization with this activity as listener,
 * restores the saved state and position, and may mark the window secure. On first initialization a
 * playlist is cued or a single video is loaded and played; after restoration the saved state
 * decides whether to resume or seek. playerState and lastPosition are written to the bundle on
 * saving and read back in onCreate.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private String videoId;
    private String playlistId;
    private YouTubePlayerView playerView;
    private YouTubePlayer player;
    /**
     * Only the constructor sets this in this class; its current value is what onSaveInstanceState
     * stores as playerstate.
     */
    int playerState;
    /**
     * State read back from the bundle, consulted only when the player reports wasRestored.
     */
    private int savedPlayerState;
    int lastPosition;


    public YoutubeActivity() {
        super();
        this.videoId = "";
        this.playlistId = "";
        this.playerState = 0;
        this.savedPlayerState = 0;
        this.lastPosition = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        // Extras may be null; a missing playlist extra falls back to an empty id for the isEmpty check.
        this.videoId = this.getIntent().getStringExtra("videoid");
        this.playlistId = this.getIntent().getStringExtra("playlistid");
        if (this.playlistId == null) {
            this.playlistId = "";
        }
        this.playerView = (YouTubePlayerView) this.findViewById(R.id.youtube_view);
        this.playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        // Null on a fresh launch, so both values keep their defaults of 0.
        if (savedInstanceState != null) {
            this.savedPlayerState = savedInstanceState.getInt("playerstate", 0);
            this.lastPosition = savedInstanceState.getInt("lastposition", 0);
        }

        // 8192 is WindowManager.LayoutParams.FLAG_SECURE
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= 11) {
            this.getWindow().setFlags(8192, 8192);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player field is assigned only on a non-restored initialization, so otherwise it
        // stays null here and release is skipped.
        if (this.player != null) {
            this.player.release();
        }
    }

    /**
     * Empty override, so any result, including from the error dialog opened with request code 1,
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Recoverable errors get the library's resolution dialog; others fall back to a long toast
        // with the formatted player_error string.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, 1).show();
            return;
        }

        Toast.makeText(this, String.format(this.getString(R.string.player_error), result.toString()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer yTPlayer, boolean wasRestored) {
        yTPlayer.setFullscreenControlFlags(8);
        yTPlayer.setShowFullscreenButton(false);
        if (!wasRestored) {
            this.player = yTPlayer;
            this.player.setFullscreen(true);
            // A non-empty playlist id takes priority over the video id and is only cued, not
            // played; a single video is loaded and then played.
            if (!this.playlistId.isEmpty()) {
                yTPlayer.cuePlaylist(this.playlistId);
            } else {
                yTPlayer.loadVideo(this.videoId);
                yTPlayer.play();
            }
        } else if (this.savedPlayerState == 1) {
            yTPlayer.play();
        } else if (this.savedPlayerState == 2 || this.savedPlayerState == 4) {
            yTPlayer.seekToMillis(this.lastPosition);
        }

        // Both listeners are attached on every successful initialization, restored or not, and
        // receive this activity.
        yTPlayer.setPlaybackEventListener(new YoutubePlaybackStateListener(this, yTPlayer));
        yTPlayer.setPlayerStateChangeListener(new YoutubeStateListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("playerstate", this.playerState);
        outState.putInt("lastposition", this.lastPosition);
    }

}
