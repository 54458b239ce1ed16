package com.lanlatro.ufaconnect.activities;

import app.media.S3Transfer;

/**
 * Asynch runnable that pulls the upload URL
 * and passes it on with the other values.
 */
class TdPendingUploadRunnable implements Runnable {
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
    TdPendingUploadRunnable(final IntroFormCallback callbackOwner, final String cache, final String first, final String second, final String third) {
        owner = callbackOwner;
        cacheKey = cache;
        firstValue = first;
        secondValue = second;
        thirdValue = third;
    }

    /**
     * Same as PendingUploadRunnable but for an IntroFormCallback. The presigned URL is fetched
     * here, then handed to the page's callback (the third value) after the first and second values.
     */
    @Override
    public void run() {

        // pull URL for the cache key
        final String uploadUrl = new S3Transfer(owner.activity.getApplicationContext()).getPresignedUrl(cacheKey);

        // send upload
        owner.activity.formView.callJsWith3Args(thirdValue, firstValue, secondValue, uploadUrl);
    }
}
