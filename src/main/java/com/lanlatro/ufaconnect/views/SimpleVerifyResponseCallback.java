/*
 * Handles the server's JSON reply to a phone verification request. A status_value of 1 sends
 * action code 012, saves the name and number from the screen, refreshes the core manager and shows
 * a success toast. It then starts a background sync unless config_appcode is ACMEAPP, and reports
 * true to the screen's callback. Any other status shows the server's status_text. A missing status
 * or a transport error shows the no-server toast, and start, progress and finish events are
 * ignored.
 */
package com.lanlatro.ufaconnect.views;

import android.os.Bundle;
import android.widget.Toast;

import app.kast.core.net.callback.ImageUploadCallback;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lighter verification handler with no warning dialog. It never calls callback.onResult(false), so
 * failures only show a toast.
 */
class SimpleVerifyResponseCallback implements ImageUploadCallback {

    final PhoneVerificationView screen;

    SimpleVerifyResponseCallback(final PhoneVerificationView screen) {
        this.screen = screen;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(final String responseID, final long uploaded, final long total) {
    }

    @Override
    public void onResponse(final String responseID, final JSONObject response, final String contentType) {

        try {
            // getInt throws JSONException when status_value is missing or not numeric, which goes
            // to the catch block below.
            if (response.getInt("status_value") == 1) {
                // The action bundle carries code 012 with zero for both the id and type fields.
                Bundle data = new Bundle();
                data.putString("actioncode", "012");
                data.putLong("actiontid", 0);
                data.putInt("actionttype", 0);
                (new com.lanlatro.ufaconnect.core.MessageSender(screen.activity)).sendAction(data);
                (new com.lanlatro.ufaconnect.core.MessageSender(screen.activity)).saveUserDetails(screen.fullName, screen.mobileNumber, screen.countryCode,screen.firstName,screen.lastName);
                AppContext.instance.coreManager.refresh();
                AppContext.instance.coreManager.showToast(screen.activity.getString(R.string.toast_numbervfied), Toast.LENGTH_SHORT);
                String appcode = screen.activity.getString(R.string.config_appcode);
                // The sync runs on its own thread, so the network work stays off this callback's
                // thread and may still be running when onResult is called.
                if (!appcode.equals("ACMEAPP")) {
                    (new Thread(new ServerSyncTask(this))).start();
                }
                screen.callback.onResult(true);
            } else {
                AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            screen.notifier.showToast(screen.activity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onError(final String responseID, final int httpStatusCode, final String responseBody, final String errorMessage) {
        screen.notifier.showToast(screen.activity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);
    }

    @Override
    public void onFinish() {
    }
}
