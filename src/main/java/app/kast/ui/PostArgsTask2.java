/*
 * Runnable that holds an encoded string, a kast ID and a callback function name, then passes them
 * unchanged to sendUserProfileData on the fragment's form view.
 */
package app.kast.ui;

class PostArgsTask2 implements Runnable {
    final KastServerCallback host;
    final String encoded;
    final String wsKastId;
    final String callbackFunc;

    PostArgsTask2(KastServerCallback host, String encoded, String wsKastId, String callbackFunc) {
        this.host = host;
        this.encoded = encoded;
        this.wsKastId = wsKastId;
        this.callbackFunc = callbackFunc;
    }

    @Override
    public void run() {
        this.host.fragment.formView.sendUserProfileData(encoded, wsKastId, callbackFunc);
    }
}
