/*
 * Runnable that turns the stored file name into a presigned S3 URL and passes it to the named
 * JavaScript callback, after the bucket and the MIME type.
 */
package app.kast.ui;

import app.media.S3Transfer;

class ShareLinkTask implements Runnable {
    final BridgeCallback host;
    final String filename;
    final String bucket;
    final String mimeType;
    final String callbackFunName;

    ShareLinkTask(BridgeCallback host, String filename, String bucket, String mimeType, String callbackFunName) {
        this.host = host;
        this.filename = filename;
        this.bucket = bucket;
        this.mimeType = mimeType;
        this.callbackFunName = callbackFunName;
    }

    @Override
    public void run() {
        // If no S3 key can be taken from the name, or signing fails, the callback receives the
        // name unchanged.
        this.host.host.formView.callJsWith3Args(this.callbackFunName, this.bucket, this.mimeType, new S3Transfer(this.host.host.getActivity().getApplicationContext()).getPresignedUrl(this.filename));
    }
}
