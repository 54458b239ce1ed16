/*
 * Reaches the activity through listener.verification.activity and starts a MessageSender sync with
 * it; the runnable holds only the listener, so the activity is read when it runs.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.core.MessageSender;

/**
 * Runs the background sync off the UI thread once the mobile number has been verified.
 */
class PostVerificationTask implements Runnable {
    final MobileVerificationListener listener;

    PostVerificationTask(MobileVerificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        new MessageSender(this.listener.verification.activity).sync();
    }
}
