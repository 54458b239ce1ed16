/*
 * Built with a ComposeMessageCallbacks owner and the key and callback of a form request; run hands
 * the answer, the callback and the key to the owner's formView.callJsWithIntArg.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Answers the form's submission status question: 1 when no profile form is required, else 0.
 */
class SettingUpdateTask implements Runnable {

    final ComposeMessageCallbacks owner;
    final String key;
    final String callback;

    SettingUpdateTask(ComposeMessageCallbacks owner, String key, String callback) {
        this.owner = owner;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        // formRequired is read from settingsCache when run executes, not when the task is built.
        owner.activity.formView.callJsWithIntArg(!AppContext.instance.coreManager.settingsCache.formRequired ? 1 : 0, callback, key);
    }
}
