/*
 * Runnable that captures four strings at construction and, when run, passes them in the same order
 * to bindFormField on the compose callbacks' activity. Posting it to a handler defers that call to
 * the handler's thread.
 */
package com.lanlatro.ufaconnect.activities;

class MessageForwardRunnable implements Runnable {

    final String first;
    final String second;
    final String third;
    final String fourth;
    final ComposeMessageCallbacks owner;

    MessageForwardRunnable(ComposeMessageCallbacks cb, String first, String second, String third, String fourth) {
        this.owner = cb;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public void run() {
        this.owner.activity.bindFormField(this.first, this.second, this.third, this.fourth);
    }
}
