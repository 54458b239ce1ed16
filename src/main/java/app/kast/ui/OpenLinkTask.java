/*
 * Runnable that forwards the stored id, field key, value and label to fillFormField on the
 * BridgeCallback's host when it runs.
 */
package app.kast.ui;

class OpenLinkTask implements Runnable {
    final BridgeCallback host;
    final String id;
    final String fkey;
    final String value;
    final String vlabel;

    OpenLinkTask(BridgeCallback host, String id, String fkey, String value, String vlabel) {
        this.host = host;
        this.id = id;
        this.fkey = fkey;
        this.value = value;
        this.vlabel = vlabel;
    }

    @Override
    public void run() {
        this.host.host.fillFormField(id, fkey, value, vlabel);
    }
}
