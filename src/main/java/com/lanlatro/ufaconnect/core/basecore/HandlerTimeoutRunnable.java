/*
 * Timer task that resets the shared static ViewUtils.handler and asks the current ChatConnection
 * to resend whatever still lacks an acknowledgement.
 */
package com.lanlatro.ufaconnect.core.basecore;

import com.lanlatro.ufaconnect.core.ChatConnection;

/**
 * Runs 20 s after the first direct send: queued messages that are still waiting for their
 * acknowledgement are sent again, and the handler is cleared so that the next direct send arms
 * a new check.
 */
class HandlerTimeoutRunnable implements Runnable {
    final ViewUtils owner;

    HandlerTimeoutRunnable(ViewUtils owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewUtils.handler = null;
        // With no live connection the resend is skipped, but the handler has already been cleared.
        if (ChatConnection.instance != null) {
            ChatConnection.instance.sendPendingAcks();
        }
    }
}
