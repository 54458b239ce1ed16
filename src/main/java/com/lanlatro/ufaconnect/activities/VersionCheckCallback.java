/*
 * Handles the reply to a version check. It compares the "version" number under "jssettings" with
 * the locally stored version string. It starts a FormDownloader with the reply's download URL when
 * the server copy is newer or no offline copy is available. Errors and progress are only logged.
 */
package com.lanlatro.ufaconnect.activities;

import android.util.Log;

import app.kast.core.net.callback.ImageUploadCallback;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.FormDownloader;

import org.json.JSONObject;

class VersionCheckCallback implements ImageUploadCallback {
    final HomeActivity activity;

    VersionCheckCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String tag, JSONObject result, String folder) {
        JSONObject jsObj = result.optJSONObject("jssettings");
        // The stored version must parse as a number; a non-numeric string makes parseDouble throw
        // NumberFormatException.
        double matchTimestamp = Double.parseDouble(AppContext.instance.coreManager.jsMobileClintVersion);
        double serverTimestamp = 0;
        if (jsObj != null)
            serverTimestamp = jsObj.optDouble("version", 0);

        // jsObj may be null here when only the offline flag is false, so it is checked before use.
        if(jsObj != null && (serverTimestamp > matchTimestamp || !AppContext.instance.coreManager.jsAvailableOffline)) { // Update is present, download new services
            // Example: a local "2.1" and a server 2.3 start a download, and the new version is
            // passed as the text "2.3".
            new FormDownloader(AppContext.instance, jsObj.optString("downloadurl"), serverTimestamp + "");
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(String tag, int errorCode, String errorText, String folder) {
        Log.v("JSMOB", errorText);
    }

    @Override
    public void onProgress(String tag, long bytesTransferred, long bytesTotal) {
        Log.v("JSMOB",  bytesTransferred + "/" + bytesTotal);
    }

    @Override
    public void onStart() {
    }
}
