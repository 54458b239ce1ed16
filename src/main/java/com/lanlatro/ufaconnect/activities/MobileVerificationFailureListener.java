/*
 * Failure listener for a Play services task in mobile verification; onFailure is empty, so a
 * failure gets no visible reaction.
 */
package com.lanlatro.ufaconnect.activities;

import com.google.android.gms.tasks.OnFailureListener;

class MobileVerificationFailureListener implements OnFailureListener {
    final MobileVerification owner;

    MobileVerificationFailureListener(final MobileVerification owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Exception exc) {
    }
}
