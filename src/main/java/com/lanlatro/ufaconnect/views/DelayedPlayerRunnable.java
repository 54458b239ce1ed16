/*
 * Runnable that, each time it runs, asks its AudioPlayerView to refresh the playback progress.
 */
package com.lanlatro.ufaconnect.views;

class DelayedPlayerRunnable implements Runnable {
    final AudioPlayerView playerView;

    DelayedPlayerRunnable(AudioPlayerView audioplayerview) {

        super();

        playerView = audioplayerview;

    }


    @Override
    public void run() {

        playerView.updateProgress();

    }
}
