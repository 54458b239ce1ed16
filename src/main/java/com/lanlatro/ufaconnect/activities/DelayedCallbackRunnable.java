package com.lanlatro.ufaconnect.activities;

/**
 * Forwards three stored strings to callJs on the owner activity's form view when run, so it can be
 * posted to a handler later.
 */
class DelayedCallbackRunnable implements Runnable {

    final String firstArg, secondArg, thirdArg;
    final ComposeMessageCallbacks owner;

    DelayedCallbackRunnable(ComposeMessageCallbacks owner, String firstArg, String secondArg, String thirdArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.formView.sendUserProfileData(this.firstArg, this.secondArg, this.thirdArg);
    }
}
