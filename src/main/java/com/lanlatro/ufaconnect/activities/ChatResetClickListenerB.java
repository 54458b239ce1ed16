package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Synthesized verification click listener.
 */
class ChatResetClickListenerB implements View.OnClickListener {
    /**
     * Callback owner.
     */
    private final MobileVerificationCallback owner;

    /**
     * Creates a listener tied to the owner.
     *
     * @param callbackOwner source owner
     */
    ChatResetClickListenerB(final MobileVerificationCallback callbackOwner) {
        owner = callbackOwner;
    }

    /**
     * Same behaviour as listener A.
     */
    @Override
    public void onClick(final View v) {

        // use helper to confirm
        owner.activity.submitVerification();
    }
}
