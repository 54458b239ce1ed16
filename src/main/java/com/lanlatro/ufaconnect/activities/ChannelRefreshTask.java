/*
 * Runnable posted through IntroFormCallback that runs the intro form's validations with the flags
 * true and false.
 */
package com.lanlatro.ufaconnect.activities;

class ChannelRefreshTask implements Runnable {
    final IntroFormCallback callback;

    ChannelRefreshTask(IntroFormCallback callback) {
        this.callback    = callback;
    }

    @Override
    public void run() {
        callback.activity.formView.submitValidations(true,false);
    }
}
