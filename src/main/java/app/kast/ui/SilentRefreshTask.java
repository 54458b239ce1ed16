/*
 * Runnable that calls submitFormUpdate on the KastServerCallback fragment; any Exception raised
 * there is caught and dropped, so run returns normally.
 */
package app.kast.ui;

class SilentRefreshTask implements Runnable {
    final KastServerCallback host;

    SilentRefreshTask(KastServerCallback host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            this.host.fragment.submitFormUpdate();
        } catch (Exception e) {
        }
    }
}
