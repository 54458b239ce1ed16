/*
 * Runnable that reloads the panel's statistics once, adding one to retryCount, but only while
 * connected and expanded.
 */
package com.lanlatro.ufaconnect.views;

class SyncPollTask implements Runnable {
    final KastStatisticsPanel owner;

    SyncPollTask(KastStatisticsPanel owner) {
        this.owner = owner;
    }

    public void run() {
        if (this.owner.sender.isNetworkConnected() && this.owner.expanded) {
            this.owner.retryCount++;
            this.owner.loadStatistics(false);
        }
    }
}
