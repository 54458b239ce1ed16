/*
 * Refreshes the directory's channel list, then closes its progress dialog if one is showing; the
 * null check covers a dialog that was never created.
 */
package com.lanlatro.ufaconnect.activities;

class DirectoryRefreshRunnable2 implements Runnable {
    final DirectoryNewServerChannelReceiver owner;

    DirectoryRefreshRunnable2(DirectoryNewServerChannelReceiver directoryNewServerChannelReceiver) {
        this.owner = directoryNewServerChannelReceiver;
    }

    @Override
    public void run() {
        this.owner.owner.refreshChannels();
        if (this.owner.owner.progressDialog != null && this.owner.owner.progressDialog.isShowing()) {
            this.owner.owner.progressDialog.dismiss();
        }
    }
}
