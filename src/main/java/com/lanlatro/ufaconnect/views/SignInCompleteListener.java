/*
 * Receives the result of a phone sign-in for PhoneVerificationView. On success the user's details
 * are sent on. On failure an "Invalid Code" toast appears and the code field is emptied, so a
 * fresh six-character entry triggers CodeTextWatcher again.
 */
package com.lanlatro.ufaconnect.views;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class SignInCompleteListener implements OnCompleteListener<AuthResult> {
    final PhoneVerificationView owner;

    SignInCompleteListener(PhoneVerificationView phoneVerificationView) {
        owner = phoneVerificationView;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            owner.sendUserDetails();
        } else {
            AppContext.instance.coreManager.showToast("Invalid Code", Toast.LENGTH_LONG);
            ((ExtendedEditText) owner.rootView.findViewById(R.id.a_set_smscode)).setText("");
        }
    }
}
