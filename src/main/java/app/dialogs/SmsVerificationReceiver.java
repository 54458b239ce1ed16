/*
 * Reads incoming SMS messages and, when one matches the app's verification text, copies the code
 * into the verification dialog and submits it. Every PDU in the broadcast is checked, and any
 * failure while parsing is ignored.
 */
package app.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lanlatro.ufaconnect.activities.MobileVerificaionActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class SmsVerificationReceiver extends BroadcastReceiver {
     final MobileVerificationDialog owner;

     SmsVerificationReceiver(MobileVerificationDialog owner) {
          super();
          this.owner = owner;
     }

     @Override
     public void onReceive(Context context, Intent intent) {
          Bundle bundle = intent.getExtras();
          if (bundle != null) {
               try {
                    // The SMS_RECEIVED broadcast carries its message parts as a pdus array of byte
                    // arrays.
                    Object[] pdus = (Object[])bundle.get("pdus");

                    for(int i = 0; i < pdus.length; ++i) {
                         SmsMessage sms = SmsMessage.createFromPdu((byte[])pdus[i]);
                         String str = sms.getDisplayMessageBody();
                         // Both phrases, built with the app name, must appear. Messages lacking
                         // either one are skipped.
                         if (str.contains("Your " + AppContext.instance.coreManager.appName + " verification code is") && str.contains("Enter this in the " + AppContext.instance.coreManager.appName + " app to enable all of its features.")) {
                              // Strip the surrounding text to leave only the code
                              String txtcode = str.replace("Your " + AppContext.instance.coreManager.appName + " verification code is ", "");
                              // Removing the leading and trailing phrases and trimming leaves only
                              // the code. For example, "Your X verification code is 1234. Enter
                              // this in the X app to enable all of its features." gives "1234".
                              txtcode = txtcode.replace(". Enter this in the " + AppContext.instance.coreManager.appName + " app to enable all of its features.", "").trim();
                              this.owner.codeInput.setText(txtcode);
                              // Skipped while a verification is already in progress, which leaves
                              // the filled-in code for the user to send.
                              if (!MobileVerificaionActivity.verificationInProgress) {
                                   this.owner.submitCode();
                              }
                         }
                    }
               } catch (Exception ignored) {
               }

          }
     }
}
