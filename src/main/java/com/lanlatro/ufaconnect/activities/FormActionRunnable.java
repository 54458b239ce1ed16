package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Answers the intro form page's submission-status request: 1 when no form is required any more,
 * 0 while one still is.
 */
class FormActionRunnable implements Runnable {
    final IntroFormCallback owner;
    final String key;
    final String callbackName;

    FormActionRunnable(IntroFormCallback owner, String key, String callbackName) {
        this.owner = owner;
        this.key = key;
        this.callbackName = callbackName;
    }

    @Override
    public void run() {
        owner.activity.formView.callJsWithIntArg(!AppContext.instance.coreManager.settingsCache.formRequired ? 1 : 0, callbackName, key);
    }
}
