/*
 * Captures its four values at construction so the send can be posted and run later, possibly on
 * another thread; run reaches the page through the owner's activity and its form view.
 */
package com.lanlatro.ufaconnect.activities;

/**
 * Sends one profile field value to the intro form page, with the request id and action code it
 * came with.
 */
class MediaProfileRunnable implements Runnable {
    final IntroFormCallback owner;
    final String value;
    final String reqId;
    final String actionCode;

    MediaProfileRunnable(IntroFormCallback owner, String value, String reqId, String actionCode) {
        this.owner = owner;
        this.value = value;
        this.reqId = reqId;
        this.actionCode = actionCode;
    }

    @Override
    public void run() {
        owner.activity.formView.sendUserProfileData(value, reqId, actionCode);
    }
}
