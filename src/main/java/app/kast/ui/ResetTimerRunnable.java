/*
 * Delayed task that drops both of the channel list's adapters, stamps lastNotifyTime with the
 * current time, zeroes lastLoadTime and calls refreshAdapter.
 */
package app.kast.ui;

class ResetTimerRunnable implements Runnable {
    final DelayedResetReceiver receiver;

    ResetTimerRunnable(DelayedResetReceiver recipient) {
        receiver = recipient;
    }

    @Override
    public void run() {
        receiver.owner.sectionAdapter = null;
        receiver.owner.adapter = null;
        receiver.owner.lastNotifyTime = System.currentTimeMillis();
        receiver.owner.lastLoadTime = 0;
        receiver.owner.refreshAdapter();
        // Cleared last, so DelayedResetReceiver can schedule another reset only after this one has
        // finished.
        receiver.owner.handler = null;
    }
}
