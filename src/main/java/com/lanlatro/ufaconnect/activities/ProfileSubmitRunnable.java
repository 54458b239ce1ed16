/*
 * The answer is computed when run, from coreManager.settingsCache.formRequired at that moment
 * rather than when the runnable was made; callJsWithIntArg gets the number, the function name and
 * the request id.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Answers the page's submission-status request: 1 when the profile form is no longer required,
 * 0 while it still is.
 */
class ProfileSubmitRunnable implements Runnable {
    final ProfileCallback owner;
    final String reqId;
    final String status;

    ProfileSubmitRunnable(ProfileCallback callback, String reqId, String status) {
        this.owner = callback;
        this.reqId = reqId;
        this.status = status;
    }

    @Override
    public void run() {
        // status names the page function that takes the answer.
        owner.activity.profileForm.callJsWithIntArg(!AppContext.instance.coreManager.settingsCache.formRequired ? 1 : 0, status, reqId);
    }
}
