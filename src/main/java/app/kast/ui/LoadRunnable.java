/*
 * When run, builds a message bundle from the stored file path on the BridgeCallback's host and
 * submits it, in that order.
 */
package app.kast.ui;

class LoadRunnable implements Runnable {
    final BridgeCallback host;
    final String name;

    LoadRunnable(BridgeCallback holder, String filePath) {
        host = holder;
        name = filePath;
    }

    @Override
    public void run() {
        host.host.submitBundle(host.host.buildMessageBundle(this.name));
    }
}
