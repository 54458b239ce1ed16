/*
 * Runnable that asks the host's form view to run its submit validations with the arguments true
 * and false.
 */
package app.kast.ui;

class RefreshRunnable2 implements Runnable {
    final BridgeCallback owner;

    RefreshRunnable2(BridgeCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        owner.host.formView.submitValidations(true, false);
    }
}
