package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Synthesized verification click listener.
 */
class ChatResetClickListenerC implements View.OnClickListener {
    /**
     * Callback owner.
     */
    private final MobileVerificationCallback owner;

    /**
     * Creates a listener tied to the owner.
     *
     * @param callbackOwner source owner
     */
    ChatResetClickListenerC(final MobileVerificationCallback callbackOwner) {
        owner = callbackOwner;
    }

    /**
     * Same behaviour as listeners A and B.
     */
    @Override
    public void onClick(final View v) {

        // use helper to confirm
        owner.activity.submitVerification();
    }
}
