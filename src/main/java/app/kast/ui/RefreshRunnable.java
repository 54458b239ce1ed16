/*
 * Performs the delayed gallery refresh that TabRefreshReceiver schedules, reaching the fragment
 * through the receiver's owner.
 */
package app.kast.ui;

class RefreshRunnable implements Runnable {
    private final TabRefreshReceiver owner;

    RefreshRunnable(TabRefreshReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Records the sync time used for the receiver's 3-second spacing and clears the pending
        // delay.
        owner.owner.lastSyncTime = System.currentTimeMillis();
        owner.owner.lastRetryTime = 0L;

        if (owner.owner.rootView != null &&
                owner.owner.viewPager != null &&
                owner.owner.pagerAdapter != null &&
                owner.owner.tabLayout.getSelectedTabPosition() == 0) {
            owner.owner.viewPager.setAdapter(owner.owner.pagerAdapter);
        }
        // Clearing the handler lets the receiver schedule the next refresh.
        owner.owner.handler = null;
    }
}
