/*
 * Success callback for a mobile verification task; its onSuccess body is empty, so a successful
 * result triggers nothing here.
 */
package com.lanlatro.ufaconnect.activities;

import com.google.android.gms.tasks.OnSuccessListener;

class MobileVerificationSuccessListener implements OnSuccessListener<Void> {
    final MobileVerification verification;

    MobileVerificationSuccessListener(MobileVerification verification) {
        this.verification    = verification;
    }

    @Override
    public void onSuccess(Void aVoid) {

    }
}
