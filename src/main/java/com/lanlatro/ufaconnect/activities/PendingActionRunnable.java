/*
 * Runnable that runs the activity's pending action, but only if it has one.
 */
package com.lanlatro.ufaconnect.activities;

class PendingActionRunnable implements Runnable {
    final PendingActionListener listener;
    PendingActionRunnable(PendingActionListener listener) {
        this.listener    = listener;
    }

    @Override
    public void run() {
        if (listener.activity.hasPendingAction())
            listener.activity.runPendingAction();
    }
}
