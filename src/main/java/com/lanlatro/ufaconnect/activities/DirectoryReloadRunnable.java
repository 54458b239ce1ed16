package com.lanlatro.ufaconnect.activities;

/**
 * Runs off the main thread after a channel change; the reload and redraw go back to the screen's
 * main thread.
 */
class DirectoryReloadRunnable implements Runnable {

    final DirectoryChannelReceiver2 owner;

    DirectoryReloadRunnable(DirectoryChannelReceiver2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.runOnUiThread(new DirectoryRefreshRunnable(owner.activity));
    }
}
