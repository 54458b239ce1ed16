/*
 * Receives the server's answer to the gateway code check sent by verifySmsGateway. On status 1 it
 * reports action code "012", saves the entered profile, reloads settings, confirms with a toast
 * and closes the screen, then starts a background sync unless the app code is "LIMEKAST". Other
 * statuses show the server's text, while errors and unreadable responses show a no-server message
 * and leave the screen open.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.os.Bundle;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.kast.core.net.callback.ImageUploadCallback;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyCodeCallback implements ImageUploadCallback {
    final FirebaseMobileVerification verification;

    VerifyCodeCallback(FirebaseMobileVerification verification)
    {
        this.verification = verification;
    }
    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(String param, long current, long total) {

    }

    @Override
    public void onResponse(String param, JSONObject responseVal, String responseStr) {
        try
        {

            int status_value;
            String status_text;
            status_value = responseVal.getInt("status_value");
            if(status_value==1) {

                Bundle bundle = new Bundle();
                // The action carries fixed values: code "012", tid 0 and type 0.
                bundle.putString("actioncode","012");
                bundle.putLong("actiontid", 0L);
                bundle.putInt("actionttype", 0);

                new MessageSender(verification.hostActivity).sendActionCode(bundle);


                // All name fields are saved whatever nameFormat is; the hidden ones are passed
                // trimmed as they stand.
                new MessageSender(verification.hostActivity).saveUserProfile(verification.nameInput.getText().toString().trim(),verification.mobileInput.getText().toString().trim(),
                        verification.countryCode,verification.firstNameInput.getText().toString().trim(),verification.lastNameInput.getText().toString().trim());

                AppContext.instance.coreManager.loadSettingsFromDb();
                AppContext.instance.coreManager.showToast(verification.hostActivity.getString(R.string.toast_numbervfied), Toast.LENGTH_SHORT);
                // The screen is closed before the optional sync below is started.
                verification.handleVerificationResult(true);

                String appVariant = verification.hostActivity.getString(R.string.config_appcode);
                if(! appVariant.equals("LIMEKAST"))
                {
                    //sync in the background
                    Thread t = new Thread(new DelayedSyncTask(this));
                    // The thread is neither kept nor joined, so the sync runs detached from the
                    // closing screen.
                    t.start();
                }
            }
            else {

                // optString yields an empty string when status_text is missing.
                status_text = responseVal.optString("status_text");
                AppContext.instance.coreManager.showToast(status_text, Toast.LENGTH_SHORT);
            }

        }
        catch(JSONException je)
        {
            // A missing or non-integer status_value ends up here.
            verification.appSession.showToast(verification.hostActivity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);

            verification.handleVerificationResult(false);

        }

    }

    @Override
    public void onError(String param, int percentage, String extra, String extra1) {

        verification.appSession.showToast(verification.hostActivity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);

        verification.handleVerificationResult(false);

    }

    @Override
    public void onFinish() {

    }
}
