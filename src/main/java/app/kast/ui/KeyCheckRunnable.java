/*
 * Attaches a location on the BridgeCallback's host only when checkPermission(104) returns true;
 * otherwise nothing happens.
 */
package app.kast.ui;

class KeyCheckRunnable implements Runnable {
    final BridgeCallback owner;
    KeyCheckRunnable(BridgeCallback host) {
        owner = host;
    }
    @Override
    public void run() {
        if (owner.host.checkPermission(104)) owner.host.attachLocation();
    }
}
