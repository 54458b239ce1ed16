/*
 * Runnable that injects the host's draft text into its form view, passing false.
 */
package app.kast.ui;

class ReloadRunnable implements Runnable {
    final BridgeCallback owner;

    ReloadRunnable(BridgeCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        owner.host.formView.injectData(owner.host.draftText, false);
    }
}
