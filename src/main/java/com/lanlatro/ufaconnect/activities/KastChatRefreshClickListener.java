package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Synthesized listener for refresh click.
 */
class KastChatRefreshClickListener implements View.OnClickListener {
    /**
     * Source activity.
     */
    private final KastChatActivity activity;

    /**
     * Creates a listener tied to the activity.
     *
     * @param source source activity
     */
    KastChatRefreshClickListener(final KastChatActivity source) {
        activity = source;
    }

    /**
     * Offers the audio choices (record or pick), then closes the media popup.
     */
    @Override
    public void onClick(final View view) {

        // audio attach dialog
        activity.showAudioAttachDialog();

        // close media popup
        activity.hideMediaPopup();
    }
}
