// Stand-in for com.google.android.youtube.player.YouTubeThumbnailLoader (the YouTube player API is not
// served by any registry).
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    void setVideo(String videoId);

    void setPlaylist(String playlistId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void release();

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    enum ErrorReason {
        NETWORK_ERROR, INTERNAL_ERROR, UNKNOWN
    }
}
