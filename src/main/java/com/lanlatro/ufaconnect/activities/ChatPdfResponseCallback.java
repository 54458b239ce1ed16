/*
 * Upload callback for the chat PDF editor that acts only on a server response; the start, error,
 * finish and progress events do nothing. A status_value of -1 shows the server's status_text as a
 * long toast and keeps the editor open, and any other value closes it with a true result.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.Toast;

import org.json.JSONObject;

import app.kast.core.net.callback.ImageUploadCallback;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class ChatPdfResponseCallback implements ImageUploadCallback {
    final ChatPDFEditorActivity activity;

    ChatPdfResponseCallback(final ChatPDFEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResponse(String fileFieldName, JSONObject response, String formRes) {
        // optInt yields 0 when status_value is missing, so a response without that field counts as
        // success.
        if (response.optInt("status_value") == -1) {
            AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_LONG);
        } else {
            activity.finishWithResult(true);
        }
    }

    @Override
    public void onError(String fileFieldName, int statusCode, String responseString, String throwable) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onProgress(String fileFieldName, long loaded, long total) {

    }
}
