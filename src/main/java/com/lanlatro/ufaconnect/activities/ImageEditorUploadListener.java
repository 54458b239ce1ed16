package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONObject;

import app.kast.core.net.callback.ImageUploadCallback;

/**
 * Handles the image editor upload by hiding the progress overlay on error and on response.
 */
class ImageEditorUploadListener implements ImageUploadCallback {
    final ImageEditorActivity activity;

    ImageEditorUploadListener(ImageEditorActivity imageEditorActivity) {
        this.activity = imageEditorActivity;
    }

    @Override
    public void onError(String str, int i, String str2, String str3) {
        this.activity.findViewById(R.id.bg_progress).setVisibility(View.GONE);
        // The third argument of onError is the text shown to the user.
        AppContext.instance.coreManager.showToast(str2, 0);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onResponse(String str, JSONObject jSONObject, String str2) {
        this.activity.findViewById(R.id.bg_progress).setVisibility(View.GONE);
        // Only a status_value of 1 counts as success; a missing field reads as 0 and shows
        // status_text instead.
        if (jSONObject.optInt("status_value", 0) == 1) {
            this.activity.finishWithResult(jSONObject);
        } else {
            AppContext.instance.coreManager.showToast(jSONObject.optString("status_text"), 0);
        }
    }

    @Override
    public void onProgress(String str, long j, long j2) {
    }

    @Override
    public void onStart() {
    }
}
