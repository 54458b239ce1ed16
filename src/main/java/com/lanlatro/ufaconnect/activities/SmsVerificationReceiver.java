/*
 * Broadcast receiver that scans incoming SMS for the app's verification message and copies the
 * code into the SMS code field and into the static MobileVerification.smsCode. Each PDU is decoded
 * on its own, and a message must contain both an opening and a closing phrase built from the
 * session's app name. If several parts match, the last one wins. Any failure while reading shows
 * an error toast.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.views.ExtendedEditText;

class SmsVerificationReceiver extends BroadcastReceiver {
    final MobileVerification verification;

    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if(bundle != null) {
            String message;
            SmsMessage smsMessage;
            try {
                // The pdus extra holds one byte array per message part; if the extra is missing,
                // reading its length throws and the toast is shown.
                Object[] smsExtracted = (Object[])bundle.get("pdus");
                Object[] pduList = smsExtracted;
                int pduCount = ((int)pduList.length);
                int i = 0;
                for(i = 0; i < pduCount; ++i) {
                    smsMessage = SmsMessage.createFromPdu(((byte[])pduList[i]));
                    message = smsMessage.getDisplayMessageBody();
                    if(message.contains("Your " + this.verification.appSession.appName + " verification code is")) {
                        if(message.contains("Enter this in the " + this.verification.appSession.appName + " app to enable all of its features.")) {
                            // The code is what remains after both phrases are stripped: for app
                            // name X, "Your X verification code is 4821. Enter this in the X app
                            // to enable all of its features." leaves "4821".
                            String smsCode = message.replace("Your " + this.verification.appSession.appName + " verification code is ", "").replace(". Enter this in the " + this.verification.appSession.appName + " app to enable all of its features.", "").trim();
                            ((ExtendedEditText)this.verification.findViewById(R.id.a_set_smscode)).setText(smsCode);
                            MobileVerification.smsCode = smsCode;
                        }
                    }
                }

            }
            catch(Exception e) {
                this.verification.appSession.showToast(this.verification.activity.getString(R.string.toast_errsmsreading), Toast.LENGTH_LONG);
            }
        }
    }

    SmsVerificationReceiver(MobileVerification mobileVerification) {
        super();
        verification = mobileVerification;
    }
}
