// Stand-in for com.google.android.youtube.player.YouTubeThumbnailView (the YouTube player API is not
// served by any registry): an ImageView whose loader fetches no picture; it reports each video or
// playlist it is given as loaded, on the main thread, and leaves the view's image as it is.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {
    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final OnInitializedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubeThumbnailView.this, new Loader(handler));
            }
        });
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    private class Loader implements YouTubeThumbnailLoader {
        private final Handler handler;
        private OnThumbnailLoadedListener listener;

        Loader(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void setVideo(String videoId) {
            report(videoId);
        }

        @Override
        public void setPlaylist(String playlistId) {
            // The playlist id reaches onThumbnailLoaded as the video id; the real loader gives the
            // shown video's id.
            report(playlistId);
        }

        private void report(final String id) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onThumbnailLoaded(YouTubeThumbnailView.this, id);
                }
            });
        }

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        public void release() {
            // Later setVideo calls still post but reach no listener; the real loader throws
            // IllegalStateException after release.
            listener = null;
        }
    }
}
