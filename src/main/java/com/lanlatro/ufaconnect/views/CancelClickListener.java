/*
 * Handles the cancel-download tap of an AudioPlayerView: it stops the AsyncTask registered in
 * AppContext under the view's remote id, then restores the idle download controls.
 */
package com.lanlatro.ufaconnect.views;

import android.os.AsyncTask;
import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class CancelClickListener implements View.OnClickListener {
    final AudioPlayerView this_;

    CancelClickListener(AudioPlayerView this_) {
        this.this_ = this_;
    }

    @Override
    public void onClick(View view) {

        // The registry key is remoteId written as a decimal string; if no entry exists,
        // cancellation is skipped.
        AsyncTask currentTask = (AsyncTask) AppContext.getRegistrationValue(Long.toString(this_.remoteId));
        if (currentTask != null) {
            // Passing true interrupts the task's thread if the task is already running.
            currentTask.cancel(true);
        }
        this_.cancelDownloadButton.setVisibility(View.INVISIBLE);
        this_.downloadButton.setVisibility(View.VISIBLE);
        this_.progressDonut.setVisibility(View.INVISIBLE);
        this_.initialProgress.setVisibility(View.INVISIBLE);
        this_.seekBar.setEnabled(false);
    }
}
