/*
 * Posted by ChannelStatisticsView.scheduleHide 400 ms after hide, this removes the slide-down
 * animation from the statistics panel.
 */
package com.lanlatro.ufaconnect.views;

import com.lanlatro.ufaconnect.R;

class ClearStatisticsAnimationTask implements Runnable {
    final ChannelStatisticsView statisticsView;

    ClearStatisticsAnimationTask(ChannelStatisticsView pCSV) {
        super();
        statisticsView = pCSV;
    }

    @Override
    public void run() {
        statisticsView.rootView.findViewById(R.id.channelstatistics).clearAnimation();
    }
}
