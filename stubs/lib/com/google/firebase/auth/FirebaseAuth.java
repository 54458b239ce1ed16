// Stand-in for com.google.firebase.auth.FirebaseAuth (see PhoneAuthProvider): a phone credential signs in
// when its code is the one issued for its verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            String issued;
            synchronized (PhoneAuthProvider.issuedCodes) {
                issued = PhoneAuthProvider.issuedCodes.get(phone.verificationId);
            }
            if (issued != null && issued.equals(phone.smsCode)) {
                return Tasks.<AuthResult>forResult(new AuthResult() {
                });
            }
        }
        return Tasks.forException(new FirebaseException("The verification code is invalid."));
    }
}
