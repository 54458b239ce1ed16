/*
 * Handles the warning dialog's No button: advances the verification view switcher, toggles the
 * views and re-enables the register button, and leaves the verificationActive flag as it is.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class MobileVerificationContinueListener implements DialogInterface.OnClickListener {
    final MobileVerificationCallback2 outer;

    MobileVerificationContinueListener(MobileVerificationCallback2 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.verification.viewSwitcher.showNext();
        outer.verification.toggleViews();
        outer.verification.registerButton.setEnabled(true);
    }
}
