/*
 * Reacts to the stages of a video upload for the chat video editor. onStart puts up a blocking
 * progress dialog and stores it on the editor, and onResponse and onError later dismiss that same
 * dialog. A response whose status_value is -1 is reported as a toast and the editor stays open;
 * any other status closes the editor through finishEditor(true). Cancel and progress events are
 * ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;
import android.widget.Toast;

import app.kast.core.net.callback.ImageUploadCallback;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONObject;

class ChatVideoUploadListener implements ImageUploadCallback {
    final ChatVideoEditorActivity owner;
    ChatVideoUploadListener(ChatVideoEditorActivity o) {
        owner = o;
    }

    @Override
    public void onCancel() { }

    @Override
    public void onProgress(String id,long totalBytesUploaded, long totalBytes) {}

    @Override
    public void onResponse(String mediafile,JSONObject response,
                           String error) {
        // Dismisses without a null check, so onStart must already have created the dialog.
        owner.progressDialog.dismiss();
        final int status = response.optInt("status_value");
        // A missing status_value reads as 0, so it counts as success, not as the -1 error case.
        if (status == -1) {

            AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_LONG);
        } else {
            owner.finishEditor(true);

        }

    }
    @Override
    public void onStart() {
        owner.progressDialog = new ProgressDialog(owner);
        owner.progressDialog.setMessage("Please wait");
        // Not cancelable, so the user cannot dismiss the dialog while the upload is running.
        owner.progressDialog.setCancelable(false);
        owner.progressDialog.show();

    }

    @Override
    public void onError(String id, int totalBytesUploaded,
                                String formsToUpload, String imageHeight) {
        // Checked for null because an error can arrive before onStart has created the dialog.
        if (owner.progressDialog != null) owner.progressDialog.dismiss();
    }
}
