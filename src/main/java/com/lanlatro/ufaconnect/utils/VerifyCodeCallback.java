/*
 * Callback for the request that checks the verification code. On a success status it writes an
 * audit record, saves the profile with the last number and code sent, reloads settings, reports
 * true to the helper's callback and hides the verification layouts. Only after all that does it
 * unregister the SMS receiver. A non-success status just shows the server text and returns.
 */
package com.lanlatro.ufaconnect.utils;

import android.os.Bundle;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.kast.core.net.callback.ImageUploadCallback;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyCodeCallback implements ImageUploadCallback {
    final MobileVerificationHelper owner;

    VerifyCodeCallback(MobileVerificationHelper helper) {
        owner = helper;
    }

    @Override
    public void onStart() {
    }


    @Override
    public void onFinish() {
    }

    @Override
    public void onResponse(String messageTag, JSONObject response, String uri) {

        try {
            // On a status other than 1, this shows status_text and returns without calling
            // onResult, and the SMS receiver stays registered.
            if (response.getInt("status_value") != 1) {
                AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_SHORT);
                return;
            }

            Bundle populatAuditDetails = new Bundle();
            populatAuditDetails.putString("actioncode", "012");
            populatAuditDetails.putLong("actiontid", 0);
            populatAuditDetails.putInt("actionttype", 0);
            new MessageSender(owner.activity).insertAuditTrail(populatAuditDetails);

            new MessageSender(owner.activity).saveUserProfile(owner.fullName, MobileVerificationHelper.lastSentMobile, MobileVerificationHelper.lastSentCode, owner.firstName, owner.lastName);
            AppContext.instance.coreManager.loadSettingsFromDb();
            AppContext.instance.coreManager.showToast(owner.activity.getString(R.string.toast_numbervfied), Toast.LENGTH_SHORT);
            owner.callback.onResult(true);
            owner.hideVerificationLayouts();

            // code to do sync account after registration only per each app
            String  app_code = owner.activity.getString(R.string.config_appcode);
            // Account sync runs on a new background thread for every app code other than LIMEKAST.
            if (!app_code.equals("LIMEKAST")) {
                new Thread(new PostVerifyRunnable(VerifyCodeCallback.this)).start();
            }
        } catch (JSONException e) {
            // A malformed response reports false and returns before the SMS receiver is
            // unregistered.
            owner.uiHelper.showToast(owner.activity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);
            owner.callback.onResult(false);
            return;
        }
        try {
            AppContext.instance.unregisterReceiverLocal(owner.smsReceiver, false);

        } catch (Exception e) {
        }
    }

    @Override
    public void onError(String messageTag, int status, String err_string, String additional_data) {
        // Unlike a non-success status in onResponse, a transport error reports false to the
        // caller.
        owner.uiHelper.showToast(owner.activity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);
        owner.callback.onResult(false);
    }

    @Override
    public void onProgress(String messageTag, long progress, long total) {
    }
}
