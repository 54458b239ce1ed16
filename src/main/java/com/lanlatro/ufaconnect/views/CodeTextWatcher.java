/*
 * Watches the SMS code field of PhoneVerificationView and signs in automatically as soon as
 * exactly six characters are present.
 */
package com.lanlatro.ufaconnect.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lanlatro.ufaconnect.R;

class CodeTextWatcher implements TextWatcher {
    final PhoneVerificationView owner;

    CodeTextWatcher(PhoneVerificationView phoneVerificationView) {
        owner = phoneVerificationView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only length 6 triggers sign-in. Clearing the field, as ResetClickListener and a failed
        // sign-in do, leaves length 0 and does nothing.
        if (editable.length() == 6) {
            owner.verificationId = String.valueOf(((EditText) owner.rootView.findViewById(R.id.a_set_smscode)).getText());
            // The first argument is the id stored by VerificationCallbacks.onCodeSent in
            // verificationCode. The second is the typed code just stored in verificationId.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(owner.verificationCode, owner.verificationId);
            owner.signIn(credential);
        }
    }
}
