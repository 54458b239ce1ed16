/*
 * Looks up the clip's AsyncHttpClient in AppContext's registry, keyed by the message uid, and
 * cancels its requests for the owner's context. It then resets the owner's controls to the
 * not-uploaded state.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.loopj.android.http.AsyncHttpClient;

/**
 * Cancels the running upload of a chat audio clip, found under the message's uid, and shows the
 * upload button again.
 */
class CancelUploadClickListener implements View.OnClickListener {
    final AudioPlayerView owner;

    CancelUploadClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AsyncHttpClient client = (AsyncHttpClient) AppContext.getRegistrationValue(owner.mediaItem.messageUid);
        // When nothing is registered under the uid there is nothing to cancel, but the controls
        // below are still reset.
        if (client != null) {
            client.cancelRequests(owner.context, true);
        }
        owner.cancelUploadButton.setVisibility(View.GONE);
        owner.uploadButton.setVisibility(View.VISIBLE);
        owner.progressDonut.setVisibility(View.GONE);
        owner.initialProgress.setVisibility(View.GONE);
        // INVISIBLE keeps the play button's space in the layout, unlike GONE, so the row does not
        // shift.
        owner.playButton.setVisibility(View.INVISIBLE);
    }
}
