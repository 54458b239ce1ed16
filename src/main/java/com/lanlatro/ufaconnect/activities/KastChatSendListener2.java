package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Synthesized listener for video click.
 */
class KastChatSendListener2 implements View.OnClickListener {
    /**
     * Source activity.
     */
    private final KastChatActivity activity;

    /**
     * Creates a listener tied to the activity.
     *
     * @param source source activity
     */
    KastChatSendListener2(final KastChatActivity source) {
        activity = source;
    }

    /**
     * The picker opens first, then the media popup is closed.
     */
    @Override
    public void onClick(final View view) {

        // use helper to prompt user to choose video
        activity.pickVideo();

        // close media popup
        activity.hideMediaPopup();
    }
}
