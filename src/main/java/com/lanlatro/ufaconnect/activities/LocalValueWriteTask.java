package com.lanlatro.ufaconnect.activities;

/**
 * Stores a value that the preview's form page keeps under a key.
 */
class LocalValueWriteTask implements Runnable {

    final PreviewKastListener owner;
    final String key;
    final String value;

    LocalValueWriteTask(PreviewKastListener owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        this.owner.activity.putPref(this.key, this.value);
    }
}
