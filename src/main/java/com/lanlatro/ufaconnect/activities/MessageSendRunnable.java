/*
 * Deferred call that sends one profile field value, with its request id and action code, through
 * the profile form of the callback's activity.
 */
package com.lanlatro.ufaconnect.activities;

class MessageSendRunnable implements Runnable {
    final String profileFieldValue;
    final String reqId;
    final String actionCode;
    final ProfileCallback owner;

    MessageSendRunnable(ProfileCallback callback, String profileFieldValue, String reqId, String actionCode) {
        owner = callback;
        this.profileFieldValue = profileFieldValue;
        this.reqId = reqId;
        this.actionCode = actionCode;
    }

    @Override
    public void run() {
        owner.activity.profileForm.sendUserProfile(profileFieldValue, reqId, actionCode);
    }
}
