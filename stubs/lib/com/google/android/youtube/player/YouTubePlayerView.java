// Stand-in for com.google.android.youtube.player.YouTubePlayerView (the YouTube player API is not served
// by any registry): an empty view whose initialize hands a StandInPlayer to the listener on the main
// thread.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // Always succeeds and never reads the key; the real view can fail, such as with
        // SERVICE_MISSING.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new StandInPlayer(), false);
            }
        });
    }
}
