/*
 * Handles the server's reply to a MobileVerification request, reading that object's input fields
 * and reporting the outcome through its onResult. On status_value 1 it logs an action, saves the
 * trimmed names, mobile number and country code as the profile, reloads settings from the
 * database, shows a success toast, reports success and, except for one configured app code, starts
 * a PostVerificationTask on a new thread. Any other status shows the server's status_text; if
 * isotp_limit_reached is "1", it also stores a deadline. JSON parsing errors and transport errors
 * both show a no-server toast and report failure. Progress, start and finish events are ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.kast.core.net.callback.ImageUploadCallback;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class MobileVerificationListener implements ImageUploadCallback {
    final MobileVerification verification;

    MobileVerificationListener(MobileVerification mobileVerification) {
        this.verification = mobileVerification;
    }

    @Override
    public void onProgress(String str, long j, long j2) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResponse(String str, JSONObject jSONObject, String str2) {
        try {
            // getInt throws JSONException when status_value is missing or not a number, which
            // leads to the failure branch below.
            if (jSONObject.getInt("status_value") == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("actioncode", "012");
                bundle.putLong("actiontid", 0L);
                bundle.putInt("actionttype", 0);
                new MessageSender(this.verification.activity).logAction(bundle);
                new MessageSender(this.verification.activity).saveProfile(this.verification.nameField.getText().toString().trim(), this.verification.mobileField.getText().toString().trim(), this.verification.countryCode, this.verification.firstNameField.getText().toString().trim(), this.verification.lastNameField.getText().toString().trim());
                AppContext.instance.coreManager.loadSettingsFromDb();
                AppContext.instance.coreManager.showToast(this.verification.activity.getString(R.string.toast_numbervfied), Toast.LENGTH_SHORT);
                this.verification.onResult(true);
                if (!this.verification.activity.getString(R.string.config_appcode).equals("LIMEKAST")) {
                    // The task gets this listener, so it can reach the verification object after
                    // onResponse returns.
                    new Thread(new PostVerificationTask(this)).start();
                    return;
                }
                return;
            }
            // optString returns an empty string when status_text is absent. This path does not
            // call onResult.
            AppContext.instance.coreManager.showToast(jSONObject.optString("status_text"), Toast.LENGTH_SHORT);
            if (jSONObject.optString("isotp_limit_reached").equals("1")) {
                // Block further OTP requests for five minutes
                Date date = new Date(System.currentTimeMillis() + 300000);
                // Mode 0 is MODE_PRIVATE. The deadline is now plus 300000 ms; anything that reads
                // it has to use the key exactly as spelled here.
                SharedPreferences.Editor edit = this.verification.getSharedPreferences("OTP_Restriction", 0).edit();
                edit.putLong("restricedtedTime", date.getTime());
                edit.apply();
            }
        } catch (JSONException e) {
            MobileVerification mobileVerification = this.verification;
            mobileVerification.appSession.showToast(mobileVerification.activity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);
            this.verification.onResult(false);
        }
    }

    @Override
    public void onError(String str, int i, String str2, String str3) {
        MobileVerification mobileVerification = this.verification;
        mobileVerification.appSession.showToast(mobileVerification.activity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);
        this.verification.onResult(false);
    }

    @Override
    public void onFinish() {
    }
}
