/*
 * Refreshes the directory for the activity's current id, redraws the views and reloads the
 * options, then selects the first option.
 */
package com.lanlatro.ufaconnect.activities;

import app.feed.ChannelOption;

class DirectoryNewRefreshRunnable implements Runnable {

    final DirectoryNewActivity activity;
    DirectoryNewRefreshRunnable(DirectoryNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.directoryData.refresh(activity.directoryId);
        activity.updateViews();

        activity.loadOptions();
        // The size check avoids selecting index 0 of an empty option list.
        if (activity.optionList.size() > 0) {
            activity.optionSelector.select(0, null);
        }
    }
}
