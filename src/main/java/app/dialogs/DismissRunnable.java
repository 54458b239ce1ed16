/*
 * Runnable that first reports a successful result with an empty value to the owner's result
 * callback, if one is set, and then closes the owner's dialog.
 */
package app.dialogs;

class DismissRunnable implements Runnable {
    final VerificationCallback host;

    DismissRunnable(VerificationCallback host) {
        this.host = host;
    }

    @Override
    public void run() {
        if(host.owner.resultCallback != null)
            host.owner.resultCallback.onVerified(true, "");
        host.owner.dialog.dismiss();
    }
}
