/*
 * Click listener that makes any click on its view toggle the full-window mode of the given
 * VideoViewHolder.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class MediaControlClickListener implements View.OnClickListener {

    final VideoViewHolder mediaPlayerView;

    MediaControlClickListener(VideoViewHolder mediaPlayerView) {
        this.mediaPlayerView = mediaPlayerView;
    }

    @Override
    public void onClick(View v) {
        mediaPlayerView.toggleFullWindow();
    }
}
