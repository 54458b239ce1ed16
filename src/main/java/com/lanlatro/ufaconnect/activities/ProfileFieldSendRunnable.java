/*
 * The three values are captured at construction and stay fixed, so the posted send answers the
 * request it was made for; run reaches the page through owner.activity.profileForm and its
 * sendUserProfileData.
 */
package com.lanlatro.ufaconnect.activities;

/**
 * Sends one profile field value back to the page, with the request id and action code it came with.
 */
class ProfileFieldSendRunnable implements Runnable {
    final String profileFieldValue;
    final String reqId;
    final String actionCode;
    final ProfileCallback owner;

    ProfileFieldSendRunnable(ProfileCallback callback, String profileFieldValue, String reqId, String actionCode) {
        owner = callback;
        this.profileFieldValue = profileFieldValue;
        this.reqId = reqId;
        this.actionCode = actionCode;
    }

    @Override
    public void run() {
        owner.activity.profileForm.sendUserProfileData(profileFieldValue, reqId, actionCode);
    }
}
