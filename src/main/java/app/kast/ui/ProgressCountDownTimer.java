/*
 * Counts the ticks of a CountDownTimer. On each tick it posts a ProgressUpdateRunnable to the
 * fragment's handler, which sets the bar to progress capped at maxValue.
 */
package app.kast.ui;

import android.os.CountDownTimer;

import com.lanlatro.ufaconnect.views.LKTextProgressBar;

/** Ticks the in-place progress bar up. */
class ProgressCountDownTimer extends CountDownTimer {
	final ChatFragment host;
    final LKTextProgressBar bar;   final int maxValue;
    int progress = 0;
    ProgressCountDownTimer(ChatFragment h, long totalMs, long stepMs, LKTextProgressBar bar, int maxV) { super(totalMs, stepMs); this.host = h; this.bar = bar; this.maxValue = maxV; }

    @Override public void onTick(long millisUntilFinished) {
           // progress rises by one per tick, whatever the tick interval is.
           progress++;
           host.handler.post(new ProgressUpdateRunnable(this));
       }

    /**
     * Finishing does nothing, so the bar keeps its last value.
     */
    @Override public void onFinish() {
          
       }
}
