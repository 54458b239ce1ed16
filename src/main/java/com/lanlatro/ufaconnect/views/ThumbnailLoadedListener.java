/*
 * Completes a YouTube thumbnail load started by ThumbnailInitListener, reaching the
 * ThumbMediaPlayer through that owner. On success, the loading indicator is swapped for the
 * YouTube icon; on error, it is swapped for the network error label.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

class ThumbnailLoadedListener implements  YouTubeThumbnailLoader.OnThumbnailLoadedListener{
    final ThumbnailInitListener thumbMediaOwner;
    final YouTubeThumbnailLoader loader;

    ThumbnailLoadedListener(ThumbnailInitListener thumbMediaOwner, YouTubeThumbnailLoader loader) {
        this.thumbMediaOwner = thumbMediaOwner;
        this.loader = loader;
    }

    @Override
    public void onThumbnailLoaded(YouTubeThumbnailView thumbnailView, String videoId) {
        // The loader is released once the thumbnail is in place.
        loader.release();
        thumbMediaOwner.player.youtubeLoader.setVisibility(View.GONE);
        thumbMediaOwner.player.youtubeIcon.setVisibility(View.VISIBLE);
        // hasYoutubeLink records whether the thumbnail load succeeded.
        thumbMediaOwner.player.hasYoutubeLink = true;
    }

    @Override
    public void onThumbnailError(YouTubeThumbnailView thumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {

        thumbMediaOwner.player.youtubeLoader.setVisibility(View.GONE);
        thumbMediaOwner.player.networkErrorLabel.setVisibility(View.VISIBLE);
        thumbMediaOwner.player.hasYoutubeLink = false;

    }
}
