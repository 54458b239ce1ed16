/*
 * Restarts playback on the owning audio view, using the view's current file path and root view.
 */
package com.lanlatro.ufaconnect.views;

class ImageReloadRunnable implements Runnable {
    final AudioPlayerView owner;
    ImageReloadRunnable(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.startPlayback(owner.filePath,owner.rootView);
    }
}
