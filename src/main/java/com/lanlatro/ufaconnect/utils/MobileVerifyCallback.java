/*
 * Callback for the mobile-number verification request. onStart locks the input fields, shows the
 * in-progress layout and registers the helper's SMS receiver. onResponse then does one of three
 * things: it moves straight to the SMS-sent state, asks the user first when the server reports the
 * number already exists, or restores the form. The non-success branch, the catch branch and
 * onError all undo onStart the same way: fields re-enabled, verify button shown, in-progress
 * layout hidden, SMS receiver unregistered and the static resendCount decremented.
 */
package com.lanlatro.ufaconnect.utils;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

import app.kast.core.net.callback.ImageUploadCallback;

import org.json.JSONObject;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class MobileVerifyCallback implements ImageUploadCallback  {
    final MobileVerificationHelper owner;

    MobileVerifyCallback(MobileVerificationHelper owningHelper) {
        owner = owningHelper;
    }

    @Override
    public void onStart() {
        owner.rootView.findViewById(R.id.a_set_mobnumber).setEnabled(false);
        owner.rootView.findViewById(R.id.a_set_name).setEnabled(false);
        owner.rootView.findViewById(R.id.a_set_countrycode).setEnabled(false);
        owner.rootView.findViewById(R.id.a_set_verifymobbutton).setVisibility(View.GONE);
        owner.rootView.findViewById(R.id.a_set_in_process_layout).setVisibility(View.VISIBLE);
        //register for the incoming sms
        IntentFilter filter = new IntentFilter();
        // Listens for incoming SMS broadcasts; priority 1000 puts this receiver ahead of
        // lower-priority receivers when the broadcast is delivered in order.
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(1000);
        // This registration is undone on each failure path here, in the No dialog and after a
        // successful code check, so registration and unregistration must stay paired.
        AppContext.instance.registerReceiverLocal(owner.smsReceiver, filter,false);
    }


    @Override
    public void onFinish() {
    }

    @Override
    public void onResponse(String messageTag, JSONObject response, String uri) {
        try {
            // getInt throws JSONException if status_value is missing or not a number; that lands
            // in the catch below, which restores the form.
            if (response.getInt("status_value") == 1) {
                this.owner.rootView.findViewById(R.id.restricted_msg).setVisibility(View.GONE);
                // inProgress is true exactly when the server reports that the number exists, which
                // is also the only case where the confirmation dialog is shown.
                owner.inProgress =   (response.optInt("mobileno_exists", 0) == 1);
                if (response.optInt("mobileno_exists", 0) == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity, R.style.MyAlertDialogStyle);
                    // Not cancelable, so the dialog closes only through Yes or No, each with its
                    // own listener.
                    builder.setCancelable(false);
                    builder.setTitle("WARNING !");
                    builder.setMessage(response.optString("popup_data"));
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setPositiveButton("Yes", new DialogYesListener(MobileVerifyCallback.this));
                    builder.setNegativeButton("No", new DialogNoListener(MobileVerifyCallback.this));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    owner.showSmsSentState();
                }
            } else {
                // Non-success status: the server's status_text is shown both as a toast and in the
                // restricted message view.
                owner.uiHelper.showToast(response.getString("status_text"), Toast.LENGTH_LONG);
                this.owner.rootView.findViewById(R.id.restricted_msg).setVisibility(View.VISIBLE);
                ((TextView) this.owner.rootView.findViewById(R.id.restricted_msg)).setText(response.getString("status_text"));
                owner.rootView.findViewById(R.id.a_set_mobnumber).setEnabled(true);
                owner.rootView.findViewById(R.id.a_set_name).setEnabled(true);
                owner.rootView.findViewById(R.id.a_set_countrycode).setEnabled(true);
                owner.rootView.findViewById(R.id.a_set_verifymobbutton).setVisibility(View.VISIBLE);
                owner.rootView.findViewById(R.id.a_set_in_process_layout).setVisibility(View.GONE);
                try {
                    AppContext.instance.unregisterReceiverLocal(owner.smsReceiver, false);


                } catch (Exception ex) { }

                // Lowers the static resend counter, which is shared through
                // MobileVerificationHelper; the catch branch and onError do the same.
                MobileVerificationHelper.resendCount = MobileVerificationHelper.resendCount - 1;

            }
        } catch (Exception ex) {

            // Reached for a JSON error or any other exception thrown above, including one raised
            // while building the dialog; it shows a generic toast instead of the server text.
            owner.uiHelper.showToast(owner.activity.getString(R.string.toast_smsnocode), Toast.LENGTH_LONG);
            owner.rootView.findViewById(R.id.a_set_mobnumber).setEnabled(true);
            owner.rootView.findViewById(R.id.a_set_name).setEnabled(true);
            owner.rootView.findViewById(R.id.a_set_countrycode).setEnabled(true);
            owner.rootView.findViewById(R.id.a_set_verifymobbutton).setVisibility(View.VISIBLE);
            owner.rootView.findViewById(R.id.a_set_in_process_layout).setVisibility(View.GONE);
            // Unregistering can throw if the receiver is no longer registered; that error is
            // ignored so the counter update still runs.
            try {
                AppContext.instance.unregisterReceiverLocal(owner.smsReceiver, false);

            } catch (Exception ex3) { }
            MobileVerificationHelper.resendCount = MobileVerificationHelper.resendCount - 1;



        }
    }

    @Override
    public void onError(String messageTag, int status, String err_string, String additional_data) {
        // Transport-level failure: it restores the form the same way as the catch branch and shows
        // the same generic toast.
        owner.uiHelper.showToast(owner.activity.getString(R.string.toast_smsnocode), Toast.LENGTH_LONG);
        owner.rootView.findViewById(R.id.a_set_mobnumber).setEnabled(true);
        owner.rootView.findViewById(R.id.a_set_name).setEnabled(true);
        owner.rootView.findViewById(R.id.a_set_countrycode).setEnabled(true);
        owner.rootView.findViewById(R.id.a_set_verifymobbutton).setVisibility(View.VISIBLE);
        owner.rootView.findViewById(R.id.a_set_in_process_layout).setVisibility(View.GONE);
        try {
            AppContext.instance.unregisterReceiverLocal(owner.smsReceiver, false);


        } catch (Exception ex4) {}
        MobileVerificationHelper.resendCount = MobileVerificationHelper.resendCount - 1;
    }

    @Override
    public void onProgress(String messageTag, long progress, long total) {
    }
}
