/*
 * Handles the warning dialog's Yes button by clearing the static verificationActive flag, which
 * was set when the number already existed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class MobileVerificationDismissListener implements DialogInterface.OnClickListener {
    final MobileVerificationCallback2 outer;

    MobileVerificationDismissListener(MobileVerificationCallback2 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MobileVerification.verificationActive = false;
    }
}
