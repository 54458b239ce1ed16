package com.lanlatro.ufaconnect.activities;

/**
 * Asynch runnable that sends
 * a single value.
 */
class PendingStatusRunnable implements Runnable {
    /**
     * Callback owner.
     */
    private final ProfileCallback owner;
    /**
     * First value.
     */
    private final String value;

    /**
     * Creates runnable with value to pair.
     *
     * @param callbackOwner callback owner
     * @param first         first value
     */
    PendingStatusRunnable(final ProfileCallback callbackOwner, final String first) {
        owner = callbackOwner;
        value = first;
    }

    /**
     * Sends the single value as given.
     */
    @Override
    public void run() {
        owner.activity.removePreference(value);
    }
}
