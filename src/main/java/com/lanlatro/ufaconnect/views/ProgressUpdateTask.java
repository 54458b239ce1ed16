/*
 * Posted by ProgressCountdownTimer2 on each tick, this copies the timer's current progress counter
 * into its progress bar.
 */
package com.lanlatro.ufaconnect.views;

class ProgressUpdateTask implements Runnable {
    final ProgressCountdownTimer2 progressTimer;
    ProgressUpdateTask(ProgressCountdownTimer2 timer2) {
        super();
        progressTimer = timer2;
    }
    @Override
    public void run() {
        progressTimer.progressBar.setProgress(progressTimer.progress);
    }
}
