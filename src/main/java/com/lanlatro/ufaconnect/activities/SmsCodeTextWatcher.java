package com.lanlatro.ufaconnect.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Submits the verification code by itself once all six digits are typed.
 */
class SmsCodeTextWatcher implements TextWatcher {
    final MobileVerification verification;

    SmsCodeTextWatcher(MobileVerification verification) {
        this.verification = verification;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The same rate limit as the submit button applies.
        if (editable.length() == 6 && this.verification.canRequestOtp()) {
            this.verification.submitSmsCode();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
