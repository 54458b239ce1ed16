/*
 * Handles the server's reply to a mobile number verification request on the MobileVerification
 * screen. If status_value is 1, it sets a static flag recording whether the number already exists
 * and shows a Yes/No warning when it does. In that case it also advances the view switcher,
 * toggles the views and starts the resend timer. For any other status it shows status_text and
 * re-enables the register button. Parse exceptions and HTTP errors show the same no-code toast and
 * also re-enable the button.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

import org.json.JSONObject;

import app.kast.core.net.callback.ImageUploadCallback;

class MobileVerificationCallback2 implements ImageUploadCallback {
    final MobileVerification verification;

    MobileVerificationCallback2(MobileVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onProgress(String tag, long bytesWritten, long totalSize) {
    }

    @Override
    public void onResponse(String tag, JSONObject jsonResponse, String data) {
        try {
            if (jsonResponse.getInt("status_value") == 1) {
                // The flag is true only when mobileno_exists is 1, and a missing key counts as 0;
                // the Yes button clears the flag again.
                MobileVerification.verificationActive = (jsonResponse.optInt("mobileno_exists", 0) == 1);
                if (jsonResponse.optInt("mobileno_exists", 0) == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(verification.activity, R.style.MyAlertDialogStyle);
                    // The dialog cannot be cancelled, so it closes only through Yes or No.
                    builder.setCancelable(false);
                    builder.setTitle("WARNING !");
                    builder.setMessage(jsonResponse.optString("popup_data"));
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setPositiveButton("Yes", new MobileVerificationDismissListener(this));
                    builder.setNegativeButton("No", new MobileVerificationContinueListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                // These calls run right after show, without waiting for an answer, so the switcher
                // advances while the warning is open, and No advances it once more.
                verification.viewSwitcher.showNext();
                verification.toggleViews();
                verification.startResendTimer();
            } else {
                // Only the invalid-number text goes to a toast; any other failure text is shown
                // inline in restricted_msg.
                if (!jsonResponse.getString("status_text").equals("Enter valid phone number(7-15 digit)")) {
                    verification.findViewById(R.id.restricted_msg).setVisibility(View.VISIBLE);
                    ((TextView) verification.findViewById(R.id.restricted_msg)).setText(jsonResponse.getString("status_text"));
                    verification.registerButton.setEnabled(true);
                } else {
                    verification.appSession.showToast(jsonResponse.getString("status_text"), Toast.LENGTH_LONG);
                    verification.registerButton.setEnabled(true);
                }
            }
        } catch (Exception ex) {
            // Reached when status_value or status_text is missing or has the wrong type, because
            // getInt and getString throw in that case.
            verification.appSession.showToast(verification.activity.getString(R.string.toast_smsnocode), Toast.LENGTH_LONG);
            verification.registerButton.setEnabled(true);
        }
    }

    @Override
    public void onError(String tag, int statuscode, String headers, String body) {
        verification.appSession.showToast(verification.activity.getString(R.string.toast_smsnocode), Toast.LENGTH_LONG);
        verification.registerButton.setEnabled(true);
    }

    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(1000);
    }
}
