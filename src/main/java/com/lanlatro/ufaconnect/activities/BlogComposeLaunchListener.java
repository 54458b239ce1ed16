package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Synthesized listener for audio view click.
 */
class BlogComposeLaunchListener implements View.OnClickListener {
    /**
     * Source activity.
     */
    private final BlogComposeActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    BlogComposeLaunchListener(final BlogComposeActivity source) {
        activity = source;
    }

    /**
     * Despite the listener's name, a click only starts the audio picker. Nothing is checked
     * beforehand.
     */
    @Override
    public void onClick(final View view) {

        // use helper to choose audio to upload
        activity.pickAudio();
    }
}
