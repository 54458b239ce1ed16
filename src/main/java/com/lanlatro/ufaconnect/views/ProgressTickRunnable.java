/*
 * Copies the timer's current progress into its progress bar, on whichever thread runs the posted
 * runnable.
 */
package com.lanlatro.ufaconnect.views;

/**
 * Moves the kast statistics bar to the timer's current progress, on the thread that posted it.
 */
class ProgressTickRunnable implements Runnable {
    final ProgressCountdownTimer timer;

    ProgressTickRunnable(ProgressCountdownTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.progressBar.setProgress(timer.progress);
    }
}
