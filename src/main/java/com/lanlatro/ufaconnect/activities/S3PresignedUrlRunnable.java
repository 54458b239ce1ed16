/*
 * Builds the address through a new S3Transfer on the owner's activity, using only the file name.
 * Bucket and mimeType play no part in the address and are handed to the page as they came, in the
 * order bucket, type, address, through callJsWith3Args.
 */
package com.lanlatro.ufaconnect.activities;

import app.media.S3Transfer;

/**
 * Makes a presigned address for an uploaded file and hands it, with the bucket and type, to the
 * form's JavaScript callback.
 */
class S3PresignedUrlRunnable implements Runnable {

    final ComposeMessageCallbacks owner;
    final String fileName;
    final String mimeType;
    final String bucket;
    final String callbackFunction;

    S3PresignedUrlRunnable(ComposeMessageCallbacks owner, String fileName, String mimeType, String bucket, String callbackFunction) {
        this.owner = owner;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.bucket = bucket;
        this.callbackFunction = callbackFunction;
    }

    @Override
    public void run() {
        String url = new S3Transfer(owner.activity).getPresignedUrl(fileName);
        owner.activity.formView.callJsWith3Args(callbackFunction, bucket, mimeType, url);
    }
}
