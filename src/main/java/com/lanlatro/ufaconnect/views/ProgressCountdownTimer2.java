/*
 * Steps a statistics progress bar up toward maxProgress. ChannelStatisticsView.animateProgress
 * starts it.
 */
package com.lanlatro.ufaconnect.views;

import android.os.CountDownTimer;
import android.os.Handler;

class ProgressCountdownTimer2 extends CountDownTimer {
    final ChannelStatisticsView statisticsView;
    final LKTextProgressBar progressBar;
    final int maxProgress;
    int progress = 0;

    ProgressCountdownTimer2(ChannelStatisticsView pCSV, long millisinFuture, long interval, int max, LKTextProgressBar pbar) {
        super(millisinFuture, interval);
        statisticsView = pCSV;
        maxProgress = max;
        progressBar = pbar;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The counter rises by 2 per tick and only values up to maxProgress are posted, so for max
        // 37 the last one shown is 36. ProgressUpdateTask reads the counter when it runs, not when
        // it is posted.
        progress+=2;
        if (progress <= maxProgress) {
            Handler h = new Handler();
            h.post(new ProgressUpdateTask(this));
        }
    }

    @Override
    public void onFinish() {
        // Nothing to do when finished
    }
}
