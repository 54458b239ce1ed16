/*
 * Upload callback for the image editor. onError and onResponse both hide the progress overlay
 * first, so the overlay is gone whatever the reply is. The start, progress and finish callbacks
 * take no action.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONObject;

import app.kast.core.net.callback.ImageUploadCallback;

class ImageEditorUploadListener implements ImageUploadCallback {
    final ImageEditorActivity activity;

    ImageEditorUploadListener(ImageEditorActivity imageEditorActivity) {
        this.activity = imageEditorActivity;
    }

    @Override
    public void onError(String command, int statusCode, String message, String arg) {
        this.activity.findViewById(R.id.bg_progress).setVisibility(View.GONE);
        AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onResponse(String command, JSONObject response, String arg) {
        this.activity.findViewById(R.id.bg_progress).setVisibility(View.GONE);
        // A status_value of 1 means success, and the whole response is passed back through
        // finishWithResult. A missing field counts as 0, so any other reply shows its status_text
        // as a toast.
        if (response.optInt("status_value", 0) == 1) {
            this.activity.finishWithResult(response);
        } else {
            AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onProgress(String command, long bytesWritten, long totalSize) {
    }

    @Override
    public void onStart() {
    }
}
