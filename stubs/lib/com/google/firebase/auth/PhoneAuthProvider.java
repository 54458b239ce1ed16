// Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase phone sign-in is not served for the
// support-library era and its service can't be reached here). No SMS is sent: verifyPhoneNumber issues a
// verification id and a 6-digit code, writes the code to the log (tag "PhoneAuthProvider") where the SMS
// would have gone, and calls onCodeSent on the main thread; FirebaseAuth.signInWithCredential accepts
// only that code for that id.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    static final Map<String, String> issuedCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        final String code = String.format("%06d", random.nextInt(1000000));
        synchronized (issuedCodes) {
            issuedCodes.put(verificationId, code);
        }
        Log.i("PhoneAuthProvider", "verification code for " + phoneNumber + ": " + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(com.google.firebase.FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
