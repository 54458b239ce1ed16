/*
 * Plays one video full screen with standard media controls, choosing the source from intent
 * extras, and closes when playback completes. A paused state saved in the instance state is read
 * back in onCreate. onPrepared then starts playback only if the video was not paused.
 */
package com.lanlatro.ufaconnect.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import app.feed.KastEvent;

import java.io.File;

public class FullScreenVideoActivity extends BaseActivity implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    VideoView videoView;
    KastEvent mediaItem;
    String mediaPath;
    int savedPosition = 0;
    boolean wasPaused = false;
    boolean editMode,fromWebStoreVideo=false,fromKastComment=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);
        videoView = (VideoView) findViewById(R.id.videoView);
        mediaItem = (KastEvent) getIntent().getSerializableExtra("mediaData");
        mediaPath=getIntent().getStringExtra("mediapath");
        editMode=getIntent().getBooleanExtra("editkast",false);
        fromWebStoreVideo = getIntent().getBooleanExtra("iswebstore", false);
        fromKastComment=getIntent().getBooleanExtra("kastcomment",false);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        // Edit mode plays the local file at mediapath. Otherwise a web-store video parses the
        // item's filePath as a URI, a comment video parses mediapath as a URI, and any other case
        // plays the item's filePath as a local file.
        if(!editMode) {
            if (fromWebStoreVideo) {
                videoView.setVideoURI(Uri.parse(mediaItem.filePath));
            }
            else if(fromKastComment)
            {
                videoView.setVideoURI(Uri.parse(mediaPath));
            }
            else {
                videoView.setVideoURI(Uri.fromFile(new File(mediaItem.filePath)));
            }
        }
        else {
            videoView.setVideoURI(Uri.fromFile(new File(mediaPath)));
        }
        videoView.requestFocus();

        // The position and isPaused keys are read back here, and wasPaused decides in onPrepared
        // whether playback starts on its own.
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("position");
            wasPaused = savedInstanceState.getBoolean("isPaused");
        }
        if (AppSettings.screenshotDisabled == 1) {
            if (Build.VERSION.SDK_INT >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (!wasPaused)
            videoView.start();
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before leaving, which releases the video's player.
        if (videoView.isPlaying() || videoView.isPlaying()) {
            videoView.stopPlayback();
         }
        if(editMode)
        {
            finish();
            VideoFullWindowActivity localVideo=new VideoFullWindowActivity();
            localVideo.finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        // Reaching the end stops playback and closes the screen, so the video does not replay.
        videoView.stopPlayback();
        finish();
    }
}
