/*
 * Runnable that calls sendWithLocation on the BridgeCallback's host only when checkPermission(104)
 * returns true at run time.
 */
package app.kast.ui;

class HomeRefreshTask implements Runnable {
    final BridgeCallback host;

    HomeRefreshTask(BridgeCallback host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (this.host.host.checkPermission(104)) {
            this.host.host.sendWithLocation();
        }
    }
}
