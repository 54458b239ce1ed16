/*
 * Runnable that captures two strings and, when run, passes them, first then second, to putPref on
 * the compose callbacks' activity.
 */
package com.lanlatro.ufaconnect.activities;

class MessageRelayRunnable implements Runnable {

    final String first;
    final String second;
    final ComposeMessageCallbacks owner;

    MessageRelayRunnable(ComposeMessageCallbacks cb, String first, String second) {
        this.owner = cb;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        this.owner.activity.putPref(this.first, this.second);
    }
}
