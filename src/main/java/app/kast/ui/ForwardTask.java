/*
 * Runnable that, when run, passes the stored key and value to saveSetting on the BridgeCallback's
 * host.
 */
package app.kast.ui;

class ForwardTask implements Runnable {
    final BridgeCallback host;
    final String key;
    final String value;

    ForwardTask(BridgeCallback host, String key, String value) {
        this.host = host;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        this.host.host.saveSetting(key, value);
    }
}
