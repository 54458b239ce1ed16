/*
 * Runnable that, when run, passes its captured text to deleteLocalKeyValue on the owner of its
 * WebBridge.
 */
package app.kast.ui;

class RunWithTextTask implements Runnable {
    final WebBridge owner;
    final String text;

    RunWithTextTask(WebBridge owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.owner.deleteLocalKeyValue(text);
    }
}
