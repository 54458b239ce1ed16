package com.lanlatro.ufaconnect.activities;

/**
 * Hands the value stored under a key back to the preview's form page, through the page's
 * callback function.
 */
class LocalValueReadTask implements Runnable {

    final PreviewKastListener owner;
    final String callback;
    final String key;
    final String defaultValue;
    final String requestId;

    LocalValueReadTask(PreviewKastListener owner, String callback, String key, String defaultValue, String requestId) {
        this.owner = owner;
        this.callback = callback;
        this.key = key;
        this.defaultValue = defaultValue;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        this.owner.activity.bindFormField(this.key, this.callback, this.defaultValue, this.requestId);
    }
}
