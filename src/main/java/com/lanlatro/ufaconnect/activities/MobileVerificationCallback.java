/*
 * Handles the server reply to a mobile-number check on the verification screen. Both reply paths
 * first dismiss the activity's progress dialog if it is showing. When status_value is 1, a number
 * already on record gets a warning dialog whose Yes button goes to
 * MobileVerifyConfirmClickListener, and a new number opens MobileVerificationDialog. Any other
 * status, a reply that cannot be read, or a transport error shows a Retry snackbar instead.
 * onStart, onProgress and onFinish do nothing.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import app.dialogs.MobileVerificationDialog;

import app.kast.core.net.callback.ImageUploadCallback;

import com.lanlatro.ufaconnect.R;

import org.json.JSONObject;

class MobileVerificationCallback implements ImageUploadCallback {
    final MobileVerificaionActivity activity;

    @Override
    public void onStart() {
		
    }

    @Override
    public void onResponse(String action, JSONObject jsonObjectData, String imageName) {
        ProgressDialog progressDialog = activity.progressDialog;
        if(progressDialog != null && progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        try {
            // getInt throws when status_value is missing or not a number, which sends control to
            // the catch block and its generic no-code snackbar.
            if(jsonObjectData.getInt("status_value") == 1) {
                // optInt defaults to 0, so a reply without mobileno_exists counts as a new number
                // both here and in the check below.
                MobileVerificaionActivity.mobileNumberExists = (jsonObjectData.optInt("mobileno_exists", 0) == 1);
                if(jsonObjectData.optInt("mobileno_exists", 0) == 1) {
                    // The dialog is not cancelable, so one of its buttons must be pressed; No has
                    // a null listener and only closes the dialog.
                    AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(activity).setCancelable(false).setPositiveButton("Yes", new MobileVerifyConfirmClickListener(this)).setNegativeButton("No", null);
                    alertDialogBuilder1.setTitle("WARNING !").setMessage(jsonObjectData.optString("popup_data"));

                    // Platform levels below 11 get a recoloured copy of the stock alert icon;
                    // newer ones take the theme's alert icon attribute.
                    if(Build.VERSION.SDK_INT < 11)
                    {       Drawable icon = ContextCompat.getDrawable(activity, android.R.drawable.ic_dialog_alert);
                        icon = icon.mutate();
                        // mutate() above keeps this filter off the shared drawable; the matrix
                        // sets each colour channel to 255 minus its value and keeps alpha, so a
                        // red of 200 becomes 55.
                        icon.setColorFilter(new ColorMatrixColorFilter(new float[]
                                {
                                        -1,0,0,0,255, // red
                                        0,-1,0,0,255, // green
                                        0,0,-1,0,255, // blue
                                        0,0,0,1,0    // alpha
                                }));
                        alertDialogBuilder1.setIcon(icon);
                    }
                    else
                    { alertDialogBuilder1.setIconAttribute(android.R.attr.alertDialogIcon);
                    }
                    AlertDialog alertDialog1 = alertDialogBuilder1.create();
                    alertDialog1.show();
                }
                else {
                    new MobileVerificationDialog(activity.fullName, activity.firstName, activity.lastName, activity.countryCode, activity.mobileField.getText().toString().trim(), activity).show(activity);
                }
            }
            else {
                // status_text is shown inline in restricted_msg and in a long snackbar; getString
                // throws if the key is missing, which ends in the catch block.
                activity.findViewById(R.id.restricted_msg).setVisibility(View.VISIBLE);
                ((TextView)activity.findViewById(R.id.restricted_msg)).setText(jsonObjectData.getString("status_text"));
                Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.activity_mobile_verificaion), jsonObjectData.getString("status_text"), Snackbar.LENGTH_LONG);
                snackbar.setAction("Retry", new ChatResetClickListenerA(this));
                snackbar.show();
            }

        }
        catch(Exception e) {
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.activity_mobile_verificaion), activity.getString(R.string.toast_smsnocode), Snackbar.LENGTH_LONG);
            snackbar.setAction("Retry", new ChatResetClickListenerB(this));
            snackbar.show();
        }
    }

    @Override
    public void onProgress(String action, long bytesWritten, long totalSize) {
		
    }

    @Override
    public void onError(String action, int errorCode, String errorMessage, String imageName) {
        ProgressDialog progressDialog = activity.progressDialog;
        if(progressDialog != null && progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // Transport errors show the same message as a reply that could not be read, but attach
        // their own retry listener.
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.activity_mobile_verificaion), activity.getString(R.string.toast_smsnocode), Snackbar.LENGTH_LONG);
        snackbar.setAction("Retry", new ChatResetClickListenerC(this));
        snackbar.show();
    }

    @Override
    public void onFinish() {
    }

    MobileVerificationCallback(MobileVerificaionActivity mobileVerificaionActivity) { super();
        activity = mobileVerificaionActivity; }
}
