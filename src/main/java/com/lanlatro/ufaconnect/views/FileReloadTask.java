/*
 * Runnable that restarts playback on its AudioPlayerView, reading filePath and rootView when it
 * runs.
 */
package com.lanlatro.ufaconnect.views;

class FileReloadTask implements Runnable {
    final AudioPlayerView owner;

    FileReloadTask(AudioPlayerView owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.startPlayback(this.owner.filePath, this.owner.rootView);
    }
}
