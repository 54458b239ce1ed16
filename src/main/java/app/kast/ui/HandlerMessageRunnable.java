package app.kast.ui;

/** Clears a saved value on the fragment. */
class HandlerMessageRunnable implements Runnable {
	final BridgeCallback host;   final String message;
    HandlerMessageRunnable(BridgeCallback h, String m) { this.host = h; this.message = m; }

    @Override public void run() {
                   // Runs on the handler thread that was posted to, with the key passed to
                   // deleteLocalKeyValue.
                   host.host.clearSavedState(message);
               
       }
}
