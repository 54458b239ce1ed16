package com.lanlatro.ufaconnect.activities;

/**
 * Runnable that reloads the channels and then closes the progress dialog.
 */
class ProgressDismissTask implements Runnable {
    final DirectoryChannelReceiver receiver;

    ProgressDismissTask(DirectoryChannelReceiver receiver) {
        this.receiver    = receiver;
    }

    @Override
    public void run() {
        receiver.activity.reloadChannels();
        // The dialog may be null or already closed, so both are checked before calling dismiss.
        if(receiver.activity.progressDialog != null){
            if(receiver.activity.progressDialog.isShowing())
                receiver.activity.progressDialog.dismiss();
        }

    }
}
