/*
 * Runnable that, when run, passes its captured text to deleteLocalKeyValue on the owner of its
 * KastActionHandler.
 */
package app.kast.ui;

class ActionHandlerTextTask implements Runnable {
    final KastActionHandler owner;
    final String text;

    ActionHandlerTextTask(KastActionHandler owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.owner.deleteLocalKeyValue(text);
    }
}
