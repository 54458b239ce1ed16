package app.kast.ui;

/**
 * Smoothly scrolls the owner's list back to the first row.
 */
class ScrollToTopRunnable implements Runnable {
    private final ListSelectionController owner;

    ScrollToTopRunnable(ListSelectionController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listView.smoothScrollToPosition(0);
    }
}
