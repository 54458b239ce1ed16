package com.lanlatro.ufaconnect.views;

import com.lanlatro.ufaconnect.core.MessageSender;

/**
 * Syncs with the server after the number is verified, using the verification screen's activity.
 */
class ServiceStartRunnable implements Runnable {
    final VerifyResponseCallback owner;

    ServiceStartRunnable(VerifyResponseCallback verifyResponseCallback) {
        owner = verifyResponseCallback;
    }

    @Override
    public void run() {
        MessageSender myService = new MessageSender(owner.screen.activity);
        myService.syncWithServer();
    }
}
