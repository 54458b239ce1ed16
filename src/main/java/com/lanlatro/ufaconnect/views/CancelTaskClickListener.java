/*
 * Stops a video download for a VideoViewHolder by looking up the AsyncTask registered under the
 * holder's remote id as a string and cancelling it with interruption. It then restores the
 * download button, hides both progress indicators and disables the seek bar. The controls are
 * reset even when no task is found.
 */
package com.lanlatro.ufaconnect.views;

import android.os.AsyncTask;
import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class CancelTaskClickListener implements View.OnClickListener {
    final VideoViewHolder owner;

    CancelTaskClickListener(VideoViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AsyncTask tsk = (AsyncTask) AppContext.getRegistrationValue(Long.toString(owner.remoteId));
        if (tsk != null) tsk.cancel(true);
        owner.cancelDownload.setVisibility(View.INVISIBLE);
        owner.download.setVisibility(View.VISIBLE);
        owner.downProgress.setVisibility(View.INVISIBLE);
        owner.circularProgress.setVisibility(View.INVISIBLE);
        owner.seekBar.setEnabled(false);
    }
}
