/*
 * Receives Firebase phone verification events for PhoneVerificationView. An instant or
 * auto-retrieved credential signs in directly. A sent code stores its verification id and switches
 * the screen to code entry, and failures show a toast chosen by the exception message.
 */
package com.lanlatro.ufaconnect.views;

import android.widget.Toast;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class VerificationCallbacks extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {
    final PhoneVerificationView owner;

    VerificationCallbacks(PhoneVerificationView phoneVerificationView) {
        owner = phoneVerificationView;
    }

    @Override
    public void onVerificationCompleted(PhoneAuthCredential credential) {
        // This path needs no typed code: Firebase supplies the finished credential itself.
        owner.signIn(credential);
    }

    @Override
    public void onVerificationFailed(FirebaseException e) {
        // Only exact message matches get a specific toast; any other failure falls through to the
        // generic mobile-number message.
        if (e.getMessage().equals("We have blocked all requests from this device due to unusual activity. Try again later.")) {
            AppContext.instance.coreManager.showToast("We have blocked all requests from this device due to unusual activity. Try again later.", Toast.LENGTH_LONG);
        } else if (e.getMessage().equals("ERROR_APP_NOT_AUTHORIZED")) {
            AppContext.instance.coreManager.showToast("This app is not authorized to use Firebase Authentication.", Toast.LENGTH_LONG);
        } else {
            AppContext.instance.coreManager.showToast("Verification Failed please check your Mobile number ", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
        super.onCodeSent(verificationId, forceResendingToken);

        // CodeTextWatcher later reads this id as the first argument to getCredential.
        owner.verificationCode = verificationId;

        AppContext.instance.coreManager.showToast("Verification Code Sent", Toast.LENGTH_LONG);
        owner.showSmsSentState();
    }
}
