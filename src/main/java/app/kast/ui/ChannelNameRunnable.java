package app.kast.ui;

/** Passes a single value on to the fragment. */
class ChannelNameRunnable implements Runnable {
	final KastServerCallback host;
    final String message;
    ChannelNameRunnable(KastServerCallback h, String m) { this.host = h; this.message = m; }

    @Override public void run() {
				// Removes the setting for this key through the fragment.
				host.fragment.removePreference(message);
		}
}
