/*
 * Once a YouTube thumbnail view initializes, points its loader at the current media item's
 * playlist or video and waits for the thumbnail through ThumbnailLoadedListener. On failure, it
 * shows an error toast and clears hasYoutubeLink.
 */
package com.lanlatro.ufaconnect.views;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.util.ArrayList;

class ThumbnailInitListener implements YouTubeThumbnailView.OnInitializedListener {
    final ThumbMediaPlayer player;

    ThumbnailInitListener(ThumbMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {

        // The decoded list must hold at least two entries: index 1 is passed as a playlist id and
        // index 0 as a video id.
        ArrayList<String> decodedVideoPlayList = player.decodeVideoPlayList(player.mediaList.get(player.currentPosition).mediaUrl);

        // A non-empty playlist entry takes precedence over the single video.
        if (!decodedVideoPlayList.get(1).isEmpty()) {
            youTubeThumbnailLoader.setPlaylist(decodedVideoPlayList.get(1));
        } else {
            youTubeThumbnailLoader.setVideo(decodedVideoPlayList.get(0));
        }

        // The listener is given the loader so it can release it after the thumbnail loads.
        youTubeThumbnailLoader.setOnThumbnailLoadedListener(new ThumbnailLoadedListener(this,youTubeThumbnailLoader));
    }

    @Override
    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
        String errorMessage = String.format(player.getContext().getString(R.string.player_error), youTubeInitializationResult.toString());
        AppContext.instance.coreManager.showToast(errorMessage, Toast.LENGTH_LONG);

        player.hasYoutubeLink = false;
    }
}
