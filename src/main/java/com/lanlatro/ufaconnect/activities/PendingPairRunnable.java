package com.lanlatro.ufaconnect.activities;

/**
 * Asynch runnable that sends
 * a pair of values.
 */
class PendingPairRunnable implements Runnable {
    /**
     * Callback owner.
     */
    private final ProfileCallback owner;
    /**
     * First value.
     */
    private final String firstValue;
    /**
     * Second value.
     */
    private final String secondValue;

    /**
     * Creates runnable with values to pair.
     *
     * @param callbackOwner callback owner
     * @param first         first value
     * @param second        second value
     */
    PendingPairRunnable(final ProfileCallback callbackOwner, final String first, final String second) {
        owner = callbackOwner;
        firstValue = first;
        secondValue = second;
    }

    /**
     * Forwards the two values in the same order to sendPair.
     */
    @Override
    public void run() {
        owner.activity.savePreference(firstValue, secondValue);
    }
}
