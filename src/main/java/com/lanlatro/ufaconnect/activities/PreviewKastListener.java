/*
 * Implements the JavaScript bridge callbacks for the kast preview screen. Page-loaded,
 * presigned-URL requests and the local key-value set, get and delete calls are wrapped in task
 * objects and posted to the activity's main handler, so they run on that handler's thread in
 * posting order. closeForm finishes the activity and the two toast calls go through the shared
 * core manager; every other bridge call is an empty no-op. When the main handler is null, posted
 * calls are dropped silently rather than run inline.
 */
package com.lanlatro.ufaconnect.activities;

import android.os.Handler;
import android.widget.Toast;

import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.JsBridge;

class PreviewKastListener implements JsBridge.JsBridgeListener {

    final PreviewKastActivity activity;

    PreviewKastListener(PreviewKastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onPageLoaded() {
        if (this.activity.mainHandler != null) {
            this.activity.mainHandler.post(new PageLoadedTask(this));
        }
    }

    @Override
    public void submitForm() {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void hideSubmitButton(Boolean hide) {

    }

    @Override
    public void closeForm() {
        // Finishes the activity object held in the preview activity's activity field.
        this.activity.activity.finish();
    }

    @Override
    public void getS3PresignedUrl(String fileName, String mimeType, String folder, String callback) {
        if (this.activity.mainHandler != null) {
            Handler mainHandler = this.activity.mainHandler;
            // Folder is passed before mimeType here, unlike this method's parameter order, so the
            // task's constructor must take them in this order.
            ResultDispatchTask task = new ResultDispatchTask(this, fileName, folder, mimeType, callback);
            mainHandler.post(task);
        }
    }

    @Override
    public void pickMedia(int type, String callback) {

    }

    @Override
    public void pickMediaWithLimit(int type, String callback, int limit) {

    }

    @Override
    public void onMediaClick(int position, String url) {

    }

    @Override
    public void showToast2(String message) {
        // Long duration here, while checkConnectivity uses the short one.
        AppContext.instance.coreManager.showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    public void checkConnectivity(String message) {
        // The message appears only when offline; when connected the call shows nothing.
        if (!AppContext.instance.coreManager.isNetworkConnected()) {
            AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void saveDraft(String formuuid) {

    }

    @Override
    public void submitFormData(String data) {

    }

    @Override
    public void submitFormWithKey(String key, String data) {

    }

    @Override
    public void updateSubmitStatus(String status, int code) {

    }

    @Override
    public void openKast(long kastId) {

    }

    @Override
    public void openForm(String formId, String title) {

    }

    @Override
    public void openProfile() {

    }

    @Override
    public void openChannel(String channelId) {

    }

    @Override
    public void getLatLongJson(String callback, String requestId) {

    }

    @Override
    public void setLocalKeyValue(String key, String value) {
        if (this.activity.mainHandler != null) {
            this.activity.mainHandler.post(new TwoArgRunnable(this, key, value));
        }
    }

    @Override
    public void getLocalKeyValue(String key, String defaultValue, String callback, String requestId) {
        if (this.activity.mainHandler != null) {
            // Callback is passed before defaultValue, unlike this method's parameter order; the
            // task's constructor must match.
            this.activity.mainHandler.post(new FourArgRunnable(this, key, callback, defaultValue, requestId));
        }
    }

    @Override
    public void deleteLocalKeyValue(String key) {
        if (this.activity.mainHandler != null) {
            // Posting like set and get means a delete runs after any set or get posted earlier
            // through the same handler.
            this.activity.mainHandler.post(new MessageTask(this, key));
        }
    }

    @Override
    public void getSubmissionStatus(String formId, String callback) {

    }

    @Override
    public void scanCode(String type, String callback) {

    }

    @Override
    public void requireLocation() {

    }

    @Override
    public void openGateway2(String url, String amount, String orderId, String callback) {

    }

    @Override
    public void getUserProfile(String field, String callback) {

    }

    @Override
    public void addToBag(String itemId, String name, String price, String quantity, String callback) {

    }

    @Override
    public void getUserProfileData(String field, String callback, int type) {

    }
}
