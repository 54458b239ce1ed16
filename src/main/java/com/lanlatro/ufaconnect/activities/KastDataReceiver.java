package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class KastDataReceiver extends BroadcastReceiver {

    final KastActivity kastActivity;

    KastDataReceiver(KastActivity kastActivity) {
        this.kastActivity = kastActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // hide progress dialog.
            if (kastActivity.progressDialog != null && kastActivity.progressDialog.isShowing())
                kastActivity.progressDialog.hide();

            // if the mobile number is not set, return.
            if (kastActivity.mobileNumber == null || kastActivity.mobileNumber.isEmpty())
                return;

            Bundle responseBundle = intent.getExtras().getBundle("DATA");
            if (responseBundle.getInt("isavailable", 0) == 1) {

                // Get the chat info for the user
                String userId = responseBundle.getString("cmfp");
                // Removes "+" so the number can be compared with the stored mobileNumber.
                userId = userId.replace("+", "");

                // open the chat if available
                if (!kastActivity.initChatPending && userId.equals(kastActivity.mobileNumber))
                    kastActivity.openChatFromBundle(responseBundle);
            } else
                // Show the error text, if available.
                AppContext.instance.coreManager.showToast(responseBundle.getString("statustxt"), Toast.LENGTH_SHORT);
        } catch (Exception ex) {
            // show something went wrong.
            AppContext.instance.coreManager.showToast("Something went wrong", Toast.LENGTH_SHORT);
        }
    }
}
