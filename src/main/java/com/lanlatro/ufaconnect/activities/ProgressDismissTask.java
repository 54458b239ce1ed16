/*
 * Runnable that refreshes the owner's channels and then closes its progress dialog if one is
 * showing.
 */
package com.lanlatro.ufaconnect.activities;

class ProgressDismissTask implements Runnable {
    final DirectoryNewServerChannelReceiver receiver;

    ProgressDismissTask(DirectoryNewServerChannelReceiver receiver) {
        this.receiver    = receiver;
    }

    @Override
    public void run() {
        // Channels are refreshed before the dialog is closed.
        receiver.owner.refreshChannels();
        // Checking for null and isShowing avoids dismissing a dialog that was never created or is
        // already closed.
        if(receiver.owner.progressDialog != null){
            if(receiver.owner.progressDialog.isShowing())
                receiver.owner.progressDialog.dismiss();
        }

    }
}
