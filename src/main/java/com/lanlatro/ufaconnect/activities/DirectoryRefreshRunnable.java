/*
 * Reloads the directory of a DirectoryActivity. It loads the activity's current query through its
 * loader, refreshes the adapter, hides the progress indicator, then selects the first category,
 * always in that order.
 */
package com.lanlatro.ufaconnect.activities;

class DirectoryRefreshRunnable implements Runnable {

    final DirectoryActivity activity;

    DirectoryRefreshRunnable(DirectoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.loader.load(activity.query);
        activity.refreshAdapter();
        activity.hideProgress();
        activity.categoryAdapter.select(0, null);
    }
}
