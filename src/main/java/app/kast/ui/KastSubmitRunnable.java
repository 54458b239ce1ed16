package app.kast.ui;

import app.media.S3Transfer;

/** Resolves a link for the key and opens the popup gateway with it. */
class KastSubmitRunnable implements Runnable {
	final WebBridge host;
    final String key, label, code, extra;
    KastSubmitRunnable(WebBridge h, String k, String l, String c, String e) { this.host = h; this.key = k; this.label = l; this.code = c; this.extra = e; }

    @Override public void run() {
			S3Transfer tx = new S3Transfer(host.owner.getContext());
			// The key is resolved to a presigned URL before the popup gateway opens.
			host.owner.formView.callJsWith3Args(extra, label, code, tx.getPresignedUrl(key));
	}
}
