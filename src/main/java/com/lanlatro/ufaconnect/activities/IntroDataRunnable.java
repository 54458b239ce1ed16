/*
 * Runs finishWithIntroData on the activity reached through the callback, which ends the form
 * screen with result code 1.
 */
package com.lanlatro.ufaconnect.activities;

/**
 * Hands the filled-in intro data back to the screen that opened the form, which then goes on
 * with the subscription.
 */
class IntroDataRunnable implements Runnable {
    final IntroFormCallback owner;

    IntroDataRunnable(IntroFormCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.finishWithIntroData();
    }
}
