/*
 * A posted task that calls owner.sendFormAnswer with label first, then key, code and extra, in
 * that order.
 */
package app.kast.ui;

/** Fills a form field on the bridge's owner. */
class ChannelSubmitRunnable implements Runnable {
	final WebBridge host;
    final String key, label, code, extra;
    ChannelSubmitRunnable(WebBridge h, String k, String l, String c, String e) { this.host = h; this.key = k; this.label = l; this.code = c; this.extra = e; }

    @Override public void run() {
        	 host.owner.sendFormAnswer(label, key, code, extra);
	}
}
