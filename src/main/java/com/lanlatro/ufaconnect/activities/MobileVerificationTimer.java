/*
 * Drives a verification progress bar from a countdown, keeps its tick count in a shared
 * one-element array, and enables the action view when time runs out.
 */
package com.lanlatro.ufaconnect.activities;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

class MobileVerificationTimer extends CountDownTimer {

    /**
     * The count is an array so it can be changed here and read by the code that passed it in.
     */
    final int[] counter;

    final ProgressBar progressBar;

    final TextView actionView;
    
	final MobileVerification verification;

    MobileVerificationTimer(MobileVerification verification, long millisInFuture, long countDownInterval, int[] counter, ProgressBar progressbar, TextView actiontextview)
    {
        super(millisInFuture, countDownInterval);
        this.verification=verification;
        this.counter = counter;
        this.progressBar = progressbar;
        this.actionView = actiontextview;
    }
    
    @Override
    public void onFinish() {
            counter[0] = (1 + counter[0]);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            actionView.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        counter[0] = (1 + counter[0]);
        // Progress assumes about 30 ticks: after 15 ticks it is 100*15/30 = 50, and integer
        // division rounds down.
        progressBar.setProgress( (100 * counter[0]) / 30);
    }
}
