package app.kast.ui;

/** Saves a key and value on the bridge's owner. */
class ChannelRunnable implements Runnable {
	final WebBridge host;
    final String key, label;
    ChannelRunnable(WebBridge h, String k, String l) { this.host = h; this.key = k; this.label = l; }

    @Override public void run() {
				// Saves the pair through the bridge's owner.
				host.owner.setLocalKeyValue(key, label);
			}
}
