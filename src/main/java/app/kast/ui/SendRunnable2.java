/*
 * When run, forwards the stored tag, text and extra strings, unchanged and in that order, to the
 * host's formView.sendUserProfileData.
 */
package app.kast.ui;

class SendRunnable2 implements Runnable {
    final BridgeCallback host;
    final String tag;
    final String text;
    final String extra;
    SendRunnable2(BridgeCallback holder, String elementTag, String elementText, String extraData) {
        host = holder;
        tag = elementTag;
        text = elementText;
        extra = extraData;
    }
    @Override
    public void run() {
        host.host.formView.sendUserProfileData(tag, text, extra);
    }
}
