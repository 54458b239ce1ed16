package com.lanlatro.ufaconnect.activities;

/**
 * Forwards three stored strings to sendUserProfileData on the owner activity's form view when run, so it can be
 * posted to a handler later.
 */
class DelayedCallbackRunnable implements Runnable {

    final String profileFieldValue, callback, key;
    final ComposeMessageCallbacks owner;

    DelayedCallbackRunnable(ComposeMessageCallbacks owner, String profileFieldValue, String callback, String key) {
        this.profileFieldValue = profileFieldValue;
        this.callback = callback;
        this.key = key;
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.formView.sendUserProfileData(this.profileFieldValue, this.callback, this.key);
    }
}
