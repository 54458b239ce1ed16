/*
 * Runnable that calls submitFormUpdate on the WebBridge owner, catching and discarding any
 * Exception it throws.
 */
package app.kast.ui;

class SilentHostTask implements Runnable {
    final WebBridge host;

    SilentHostTask(WebBridge host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            this.host.owner.submitFormUpdate();
        } catch (Exception e) {
        }
    }
}
