/*
 * Runnable that, on the host FormListFragment, builds a message bundle from the stored path and
 * submits it.
 */
package app.kast.ui;

class RefreshItemTask implements Runnable {
    final BridgeCallback host;
    final String path;

    RefreshItemTask(BridgeCallback host, String path) {
        this.host = host;
        this.path = path;
    }

    @Override
    public void run() {
        FormListFragment fragment = this.host.host;
        fragment.submitBundle(fragment.buildMessageBundle(path));
    }
}
