/*
 * Rebuilds the expected SMS text from uiHelper.appName, tests each PDU body against it, strips the
 * fixed text to leave the code, and writes that code to the a_set_smscode field and to
 * MobileVerificationHelper.pendingSmsCode.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

/**
 * Reads the verification code out of an incoming SMS whose text is the app's verification
 * message, puts it in the code field and keeps it as the pending code.
 */
class SmsCodeReceiver extends BroadcastReceiver {
    final MobileVerificationHelper helper;

    SmsCodeReceiver(MobileVerificationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String prefix = "Your " + helper.uiHelper.appName + " verification code is ";
        String suffix = ". Enter this in the " + helper.uiHelper.appName + " app to enable all of its features.";
        try {
            Object[] pdus = (Object[]) bundle.get("pdus");
            for (Object pdu : pdus) {
                String message = SmsMessage.createFromPdu((byte[]) pdu).getDisplayMessageBody();
                // Loose match: the prefix without its trailing space and the suffix without its
                // leading period and space, found anywhere in each PDU body.
                if (message.contains(prefix.trim()) && message.contains(suffix.substring(2))) {
                    // Example: with appName A, "Your A verification code is 4821. Enter this in
                    // the A app to enable all of its features." leaves 4821.
                    String code = message.replace(prefix, "").replace(suffix, "").trim();
                    ((EditText) helper.rootView.findViewById(R.id.a_set_smscode)).setText(code);
                    MobileVerificationHelper.pendingSmsCode = code;
                }
            }
        } catch (Exception e) {
            // A missing pdus array or an unreadable PDU ends here and shows the read-error toast.
            helper.uiHelper.showToast(context.getString(R.string.toast_errsmsreading), Toast.LENGTH_LONG);
        }
    }
}
