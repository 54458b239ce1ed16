package app.kast.ui;

import app.media.S3Transfer;

/** Resolves a link for the key and opens the gateway with it. */
class LocalLookupRunnable implements Runnable {
	final KastServerCallback host;
    final String key, label, code, extra;
    LocalLookupRunnable(KastServerCallback h, String k, String l, String c, String e) { this.host = h; this.key = k; this.label = l; this.code = c; this.extra = e; }

    @Override public void run() {
			S3Transfer tx = new S3Transfer(host.fragment.getContext());
			// The stored key is turned into a presigned URL before the gateway opens, so the
			// gateway never gets the raw key.
			host.fragment.formView.callJsWith3Args(extra, label, code, tx.getPresignedUrl(key));
	        }
}
