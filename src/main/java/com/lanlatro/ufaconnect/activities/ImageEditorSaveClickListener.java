/*
 * Finishes the image editor through finishWithResult with a null result; the cast picks the
 * JSONObject overload.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import org.json.JSONObject;

class ImageEditorSaveClickListener implements View.OnClickListener {

    final ImageEditorActivity activity;
    ImageEditorSaveClickListener(ImageEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finishWithResult((JSONObject)null);
    }
}
