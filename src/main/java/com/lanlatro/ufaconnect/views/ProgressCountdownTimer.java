/*
 * Countdown timer that raises its counter by 2 on each tick and posts a ProgressTickRunnable while
 * the counter is at most maxProgress. For maxProgress 75, it posts at 2, 4 and so on up to 74.
 */
package com.lanlatro.ufaconnect.views;

import android.os.CountDownTimer;
import android.os.Handler;

class ProgressCountdownTimer extends CountDownTimer
{
	final KastStatisticsPanel outer;
	int progress = 0;
	final int maxProgress;
	final LKTextProgressBar progressBar;

	ProgressCountdownTimer(KastStatisticsPanel outer, long millisInFuture, long countDownInterval, int maxProgress, LKTextProgressBar progressBar)
	{
		super(millisInFuture, countDownInterval);
		this.outer = outer;
		this.maxProgress = maxProgress;
		this.progressBar = progressBar;
	}

	@Override
	public void onTick(long millis)
	{
		progress = progress + 2;
		if (progress <= maxProgress)
		{
			new Handler().post(new ProgressTickRunnable(this));
		}
	}

	@Override
	public void onFinish()
	{

	}
}
