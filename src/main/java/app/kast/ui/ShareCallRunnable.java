/*
 * A posted task that calls fragment.sendFormAnswer with label first, then key, code and extra.
 */
package app.kast.ui;

/** Fills a form field on the fragment. */
class ShareCallRunnable implements Runnable {
	final KastServerCallback host;
    final String key, label, code, extra;
    ShareCallRunnable(KastServerCallback h, String k, String l, String c, String e) { this.host = h; this.key = k; this.label = l; this.code = c; this.extra = e; }

    @Override public void run() {
				host.fragment.sendFormAnswer(label, key, code, extra);
	}
}
