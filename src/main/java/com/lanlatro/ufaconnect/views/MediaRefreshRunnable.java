/*
 * Runnable that refreshes the given VideoViewHolder's play progress each time it runs.
 */
package com.lanlatro.ufaconnect.views;

class MediaRefreshRunnable implements Runnable {

    final VideoViewHolder mediaPlayerView;

    MediaRefreshRunnable(VideoViewHolder mediaPlayerView) {
        this.mediaPlayerView = mediaPlayerView;
    }

    @Override
    public void run() {
        mediaPlayerView.updatePlayProgress();
    }
}
