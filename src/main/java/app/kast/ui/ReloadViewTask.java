/*
 * Runnable that calls submitValidations(true, false) on the WebBridge owner's form view.
 */
package app.kast.ui;

class ReloadViewTask implements Runnable {
    final WebBridge host;

    ReloadViewTask(WebBridge host) {
        this.host = host;
    }

    @Override
    public void run() {
        this.host.owner.formView.submitValidations(true, false);
    }
}
