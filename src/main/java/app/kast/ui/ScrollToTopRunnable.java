/*
 * Smoothly scrolls the inbox fragment's list back to its first item when run.
 */
package app.kast.ui;

class ScrollToTopRunnable implements Runnable {
    private final KastInboxFragment owner;

    ScrollToTopRunnable(KastInboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listView.smoothScrollToPosition(0);
    }
}
