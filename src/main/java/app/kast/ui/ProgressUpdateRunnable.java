package app.kast.ui;

import android.widget.ProgressBar;

/** Advances the in-place progress bar, capped at its maximum. */
class ProgressUpdateRunnable implements Runnable {
	final ProgressCountDownTimer host;
    ProgressUpdateRunnable(ProgressCountDownTimer h) { this.host = h; }

    @Override public void run() {
           ProgressBar bar = host.bar;
           // Progress is capped at maxValue, so extra ticks never push the bar past its maximum.
           bar.setProgress(host.progress > host.maxValue ? host.maxValue : host.progress);
       }
}
