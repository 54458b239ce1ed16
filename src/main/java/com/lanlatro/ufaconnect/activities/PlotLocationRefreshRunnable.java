/*
 * Sends a new track subscription request and reposts activity.timeoutTask after locUpdateFrequency
 * seconds. When this runnable is that task, requests repeat until the callbacks are removed from
 * the handler.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.core.basecore.AppSettings;

class PlotLocationRefreshRunnable implements Runnable {

    final PlotLocationActivity activity;

    PlotLocationRefreshRunnable(PlotLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestTrackSubscription();
        // Needs activity.handler to be non-null when run. The delay is seconds times 1000, e.g. 10
        // gives 10000 ms.
        activity.handler.postDelayed(activity.timeoutTask, AppSettings.locUpdateFrequency * 1000);
    }
}
