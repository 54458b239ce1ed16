/*
 * Runnable that passes three captured strings, in order, to the host form view's user-profile
 * send, so that the call can run later on whichever thread posts it.
 */
package app.kast.ui;

class SendRunnable implements Runnable {
    final BridgeCallback owner;
    final String firstValue;
    final String secondValue;
    final String thirdValue;

    SendRunnable(BridgeCallback callback, String first, String second, String third) {
        owner = callback;
        firstValue = first;
        secondValue = second;
        thirdValue = third;
    }

    @Override
    public void run() {
        owner.host.formView.sendUserProfile(firstValue, secondValue, thirdValue);
    }
}
