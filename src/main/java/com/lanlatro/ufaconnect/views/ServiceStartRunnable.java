package com.lanlatro.ufaconnect.views;

import com.lanlatro.ufaconnect.core.CoreService;

/**
 * Starts the core service using the activity of the verification screen.
 */
class ServiceStartRunnable implements Runnable {
    final VerifyResponseCallback owner;

    ServiceStartRunnable(VerifyResponseCallback verifyResponseCallback) {
        owner = verifyResponseCallback;
    }

    @Override
    public void run() {
        CoreService myService = new CoreService(owner.screen.activity);
        myService.startService();
    }
}
