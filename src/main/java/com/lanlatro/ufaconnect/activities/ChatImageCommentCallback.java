/*
 * Handles the server reply to an image upload from the chat image editor.
 */
package com.lanlatro.ufaconnect.activities;

import android.util.Log;
import android.widget.Toast;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONObject;

import app.kast.core.net.callback.ImageUploadCallback;

class ChatImageCommentCallback implements ImageUploadCallback {
    final ChatImageEditorActivity activity;
    ChatImageCommentCallback(ChatImageEditorActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onResponse(String tag, JSONObject jsonObject, String body) {
        // optInt returns 0 when the key is missing. Only -1 is treated as failure and its
        // status_text is shown; any other value, including a missing one, closes the editor with a
        // true result.
        if (jsonObject.optInt("status_value") == -1)
            AppContext.instance.coreManager.showToast(jsonObject.optString("status_text"), Toast.LENGTH_LONG);
        else
            activity.finishWithResult(true);
    }

    @Override
    public void onError(String tag, int code, String message, String body) {
        // Errors are only logged, so the editor stays open and the user sees no message.
        Log.v("commentinsert_fail", message);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onProgress(String tag, long written, long total) {
        // Upload progress is only logged; the written and total counts are not used.
        Log.v("progress", "progress");
    }
}
