/*
 * Starts the image editor's media upload through uploadMedia, with no checks of its own.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class ImageEditorApplyClickListener implements View.OnClickListener {

    final ImageEditorActivity activity;
    ImageEditorApplyClickListener(ImageEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.uploadMedia();
    }
}
