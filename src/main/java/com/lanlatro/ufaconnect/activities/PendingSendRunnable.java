package com.lanlatro.ufaconnect.activities;

/**
 * Asynch runnable that sends the values.
 */
class PendingSendRunnable implements Runnable {
    /**
     * Callback owner.
     */
    private final ProfileCallback owner;
    /**
     * Cache key.
     */
    private final String cacheKey;
    /**
     * First value.
     */
    private final String firstValue;
    /**
     * Second value.
     */
    private final String secondValue;
    /**
     * Third value.
     */
    private final String thirdValue;

    /**
     * Creates runnable with values to pair.
     *
     * @param callbackOwner callback owner
     * @param cache         cache key
     * @param first         first value
     * @param second        second value
     * @param third         third value
     */
    PendingSendRunnable(final ProfileCallback callbackOwner, final String cache, final String first, final String second, final String third) {
        owner = callbackOwner;
        cacheKey = cache;
        firstValue = first;
        secondValue = second;
        thirdValue = third;
    }

    /**
     * Values are passed through unchanged, in the same order they were given. Runs on whatever
     * thread posts this runnable.
     */
    @Override
    public void run() {
        owner.activity.applySavedValue(cacheKey, firstValue, secondValue, thirdValue);
    }
}
