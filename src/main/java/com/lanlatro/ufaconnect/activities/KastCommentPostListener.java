/*
 * Handles the server's reply to a kast comment insert sent by KastCommentsClickListener4. A
 * status_value of -1 shows the server's status_text as a toast; any other value clears the comment
 * box, resets the loading and refreshing flags and reloads the comment list. A transport error
 * shows a fixed toast and dismisses the progress dialog if it is showing.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.Toast;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.kast.core.net.callback.ImageUploadCallback;

import org.json.JSONObject;

class KastCommentPostListener implements ImageUploadCallback {
    final KastCommentsClickListener4 owner;

    KastCommentPostListener(KastCommentsClickListener4 owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String kastid, JSONObject jo, String serverResponse) {

        // optInt returns 0 when status_value is missing, so a reply without it takes the success
        // branch.
        int status = jo.optInt("status_value");
        if (status == -1) {
            String message = jo.optString("status_text");
            AppContext.instance.coreManager.showToast(message, Toast.LENGTH_LONG);
        } else {
            owner.activity.commentText.setText("");
            owner.activity.loading = false;
            owner.activity.refreshing = true;
            owner.activity.loadComments();


        }

    }

    @Override
    public void onError(String kastId, int errorCode, String errorMessage, String response) {
        // The fixed text is shown instead of the errorMessage passed in.
        AppContext.instance.coreManager.showToast("Failed to insert comment", Toast.LENGTH_SHORT);
        if (owner.activity.progressDialog != null && owner.activity.progressDialog.isShowing()) {
            owner.activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onProgress(String kastId, long mediaLength, long globalLength) {
    }
}
