package app.kast.ui;

/** Saves a key and value on the fragment. */
class ChannelCallRunnable implements Runnable {
	final KastServerCallback host;
    final String key, label;
    ChannelCallRunnable(KastServerCallback h, String k, String l) { this.host = h; this.key = k; this.label = l; }

    @Override public void run() {
			// Saves the pair through the fragment.
			host.fragment.savePreference(key, label);
                      }
}
