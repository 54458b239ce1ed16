/*
 * Holds the owner and key so the removal can be posted and run later; run goes through the owner's
 * activity to removePref with that key.
 */
package com.lanlatro.ufaconnect.activities;

/**
 * Removes a value that the preview's form page kept under a key.
 */
class MessageTask implements Runnable {

    final PreviewKastListener owner;
    final String key;

    MessageTask(PreviewKastListener owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        this.owner.activity.removePref(this.key);
    }
}
