package com.lanlatro.ufaconnect.views;

/**
 * Delayed retry for statistics; does nothing if the network is down or the panel was hidden
 * meanwhile.
 */
class StatisticsRefreshTask implements Runnable {
    final ChannelStatisticsView statisticsView;

    StatisticsRefreshTask(ChannelStatisticsView csv) {
        super();
        statisticsView = csv;
    }

    @Override
    public void run() {
        // Stop polling if network is down
        if (statisticsView.connection.isNetworkConnected()) {

            if (!statisticsView.visible) return;
            // Count the retry and load the statistics again
            statisticsView.retryCount++;
            statisticsView.refreshStats(false);
        } else {
            return;
        }
    }
}
