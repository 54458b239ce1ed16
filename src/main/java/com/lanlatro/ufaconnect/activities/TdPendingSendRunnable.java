package com.lanlatro.ufaconnect.activities;

/**
 * Asynch runnable that sends the values.
 */
class TdPendingSendRunnable implements Runnable {
    /**
     * Callback owner.
     */
    private final IntroFormCallback owner;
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
    TdPendingSendRunnable(final IntroFormCallback callbackOwner, final String cache, final String first, final String second, final String third) {
        owner = callbackOwner;
        cacheKey = cache;
        firstValue = first;
        secondValue = second;
        thirdValue = third;
    }

    /**
     * Forwards the values in order to sendValues on the titled owner.
     */
    @Override
    public void run() {
        owner.activity.sendValues(cacheKey, firstValue, secondValue, thirdValue);
    }
}
