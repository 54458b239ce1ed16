package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Synthesized verification click listener.
 */
class ChatResetClickListenerA implements View.OnClickListener {
    /**
     * Callback owner.
     */
    private final MobileVerificationCallback owner;

    /**
     * Creates a listener tied to the owner.
     *
     * @param callbackOwner source owner
     */
    ChatResetClickListenerA(final MobileVerificationCallback callbackOwner) {
        owner = callbackOwner;
    }

    /**
     * Only triggers submitVerification. The B and C variants behave the same way.
     */
    @Override
    public void onClick(final View v) {

        // use helper to confirm
        owner.activity.submitVerification();
    }
}
