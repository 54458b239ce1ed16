/*
 * Text watcher whose only working callback copies the trimmed field text into the static
 * MobileVerificationHelper.pendingSmsCode.
 */
package com.lanlatro.ufaconnect.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the pending SMS code in step with the code field, whether the code was typed or filled in
 * from an SMS.
 */
class SyncHolder implements TextWatcher {
    final MobileVerificationHelper helper;

    SyncHolder(MobileVerificationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, so clearing the field sets the code to an empty string and
        // surrounding spaces never reach it.
        MobileVerificationHelper.pendingSmsCode = s.toString().trim();
    }
}
