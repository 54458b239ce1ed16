package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Synthesized listener for camera click.
 */
class BlogComposeCancelListener implements View.OnClickListener {
    /**
     * Source activity.
     */
    private final BlogComposeActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    BlogComposeCancelListener(final BlogComposeActivity source) {
        activity = source;
    }

    /**
     * Despite the listener's name, a click starts camera capture.
     */
    @Override
    public void onClick(final View view) {

        // capture image from camera
        activity.captureImage();
    }
}
