/*
 * Deferred removal of one stored value: when run, it passes the key it was built with to
 * removePref on the owner's activity.
 */
package com.lanlatro.ufaconnect.activities;

/**
 * Removes a value the form stored on the device.
 */
class KeyValueDeleteRunnable implements Runnable {

    final ComposeMessageCallbacks owner;
    final String key;

    KeyValueDeleteRunnable(ComposeMessageCallbacks owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        owner.activity.removePref(key);
    }
}
