package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Answers the form's submission status question: 1 when no profile form is required, else 0.
 */
class SettingUpdateTask implements Runnable {

    final ComposeMessageCallbacks owner;
    final String firstArg;
    final String secondArg;

    SettingUpdateTask(ComposeMessageCallbacks owner, String firstArg, String secondArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        owner.activity.formView.callJsWithIntArg(!AppContext.instance.coreManager.settingsCache.formRequired ? 1 : 0, secondArg, firstArg);
    }
}
