/*
 * initAdapter runs first with the launching intent and kastId; the pager then takes
 * activity.pagerAdapter as it stands after that call and moves to its selectedIndex.
 */
package com.lanlatro.ufaconnect.activities;

/**
 * Rebuilds the kast pager from the launching intent and returns to the kast that was shown.
 */
class RefreshTask implements Runnable {

    final KastRefreshRunnable owner;

    RefreshTask(KastRefreshRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        KastActivity activity = this.owner.activity;
        activity.initAdapter(activity.getIntent(), activity.kastId);
        activity.viewPager.setAdapter(activity.pagerAdapter);
        activity.viewPager.setCurrentItem(activity.pagerAdapter.selectedIndex);
    }
}
