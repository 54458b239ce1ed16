/*
 * Receives the server's answer to the AppMobileVerification request. On success it switches the
 * screen to gateway code entry, starts the resend countdown and sets stage 1, and it first raises
 * a warning dialog when the server reports that the number already exists. On a failure status, a
 * network error or an unreadable response, it shows a message and re-enables the register button
 * so the user can try again.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

import app.kast.core.net.callback.ImageUploadCallback;

import org.json.JSONObject;

class VerificationCallback implements ImageUploadCallback {

    /**
     * The activity whose package-visible fields and views this callback updates directly.
     */
    final FirebaseMobileVerification verification;

    VerificationCallback(FirebaseMobileVerification verification)
    {
        this.verification = verification;
    }
    @Override
    public void onStart() {


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(1000);

    }

    @Override
    public void onError(String param, int percentage, String extra, String extra1)
    {
        // 1 is the value of Toast.LENGTH_LONG.
        verification.appSession.showToast(
                verification.hostActivity.getString(R.string.toast_smsnocode), 1);

        verification.registerSubmit.setEnabled(true);


    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onProgress(String param, long current, long total) {

    }

    @Override
    public void onResponse(String param, JSONObject responseVal, String data) {
        try {
            int status_value = responseVal.getInt("status_value");
            if (status_value == 1) {

                // Writes the static flag through the instance reference; a missing key counts as
                // 0, meaning false.
                verification.mobileNoExists = responseVal.optInt("mobileno_exists", 0) == 1;

                int mobileNoExists = responseVal.optInt("mobileno_exists", 0);

                // The dialog cannot be cancelled, so the user must choose Yes to keep going or No
                // to go back to registration.
                if (mobileNoExists == 1) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(verification.hostActivity, R.style.MyAlertDialogStyle);

                    builder.setCancelable(false);
                    builder.setTitle("WARNING !");

                    String data1 = responseVal.optString("popup_data");

                    builder.setMessage(data1);

                    builder.setIconAttribute(android.R.attr.alertDialogIcon);

                    builder.setPositiveButton("Yes", new YesDialogListener(this));

                    builder.setNegativeButton("No", new NoDialogListener(this));

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                // These steps run whether or not the dialog was shown, so the code view already
                // sits behind the dialog, and No then flips back.
                verification.findViewById(R.id.a_set_smscode_gateway).setVisibility(View.VISIBLE);
                verification.findViewById(R.id.a_set_smscode).setVisibility(View.GONE);
                verification.viewSwitcher.showNext();
                verification.updateViewVisibility();
                verification.startResendTimer();
                // Stage 1 makes the code-submit button read the gateway field and call
                // verifySmsGateway.
                verification.verificationStage = 1;
            } else {

                String errorText = responseVal.getString("status_text");

                // Only this exact status text is shown as a toast; any other text goes into the
                // restricted-message view.
                if (errorText.equals("Enter valid phone number(7-15 digit)")) // phone number format check
                {
                    verification.appSession.showToast(responseVal.getString("status_text"), Toast.LENGTH_LONG);
                    verification.registerSubmit.setEnabled(true);

                } else {
                    verification.findViewById(R.id.restricted_msg).setVisibility(View.VISIBLE);
                    TextView restrictedMsg = verification.findViewById(R.id.restricted_msg);

                    restrictedMsg.setText(responseVal.getString("status_text"));
                    verification.registerSubmit.setEnabled(true);
                }
            }

        } catch (Exception je) {
            // Any exception, including a missing status_value or status_text, ends here with the
            // same message as a network error.
            verification.appSession.showToast(
                    verification.hostActivity.getString(R.string.toast_smsnocode), 1);

            verification.registerSubmit.setEnabled(true);
        }
    }
}
