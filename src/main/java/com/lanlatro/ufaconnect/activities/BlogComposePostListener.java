package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Synthesized listener for video click.
 */
class BlogComposePostListener implements View.OnClickListener {
    /**
     * Source activity.
     */
    private final BlogComposeActivity activity;

    /**
     * Creates a listener tied to the activity.
     *
     * @param source source activity
     */
    BlogComposePostListener(final BlogComposeActivity source) {
        activity = source;
    }

    /**
     * Despite the listener's name, a click only opens the video picker.
     */
    @Override
    public void onClick(final View view) {

        // use helper to prompt user to choose video
        activity.pickVideo();
    }
}
