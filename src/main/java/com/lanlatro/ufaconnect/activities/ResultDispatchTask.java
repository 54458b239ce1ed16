/*
 * Builds the presigned URL on whatever thread runs this, through a new S3Transfer on the
 * application context. It then passes the URL, after folder and mime type, to the named page
 * function.
 */
package com.lanlatro.ufaconnect.activities;

import app.media.S3Transfer;

/**
 * Turns a stored file name into a presigned download URL and hands it to the preview's form page
 * through the page's callback function.
 */
class ResultDispatchTask implements Runnable {

    final PreviewKastListener owner;
    final String fileName;
    final String folder;
    final String mimeType;
    final String callback;

    ResultDispatchTask(PreviewKastListener owner, String fileName, String folder, String mimeType, String callback) {
        this.owner = owner;
        this.fileName = fileName;
        this.folder = folder;
        this.mimeType = mimeType;
        this.callback = callback;
    }

    @Override
    public void run() {
        PreviewKastActivity activity = this.owner.activity;
        // getPresignedUrl takes only the file name; folder and mimeType go to the page unchanged.
        String url = new S3Transfer(activity.getApplicationContext()).getPresignedUrl(this.fileName);
        activity.formPlayer.callJsWith3Args(this.callback, this.folder, this.mimeType, url);
    }
}
