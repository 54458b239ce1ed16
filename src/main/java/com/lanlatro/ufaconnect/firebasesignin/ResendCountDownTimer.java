/*
 * Counts down before the resend button is re-enabled and fills a progress bar as it goes. ticks is
 * a one-element array shared with the caller, so the count can be seen outside this timer. Each
 * tick adds one, and the bar treats 30 ticks as 100 percent.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.ProgressBar;

class ResendCountDownTimer extends CountDownTimer
{
  final int[] ticks;
  final ProgressBar progressBar;
  final Button resendButton;
  final FirebaseMobileVerification verification;

  ResendCountDownTimer(FirebaseMobileVerification paramFirebaseMobileVerification, long paramLong1, long paramLong2, int[] paramArrayOfInt, ProgressBar paramProgressBar, Button paramButton)
  {
    super(paramLong1, paramLong2);
    this.verification = paramFirebaseMobileVerification;
    this.ticks = paramArrayOfInt;
    this.progressBar = paramProgressBar;
    this.resendButton = paramButton;
  }

  @Override
  public void onFinish()
  {
    this.ticks[0] = (1 + this.ticks[0]);
    this.progressBar.setProgress(100);
    // 8 is View.GONE, so the bar is hidden and the button enabled whatever count was reached.
    this.progressBar.setVisibility(8);
    this.resendButton.setEnabled(true);
  }

  @Override
  public void onTick(long paramLong)
  {
    int[] arrayOfInt = this.ticks;
    arrayOfInt[0] = (1 + arrayOfInt[0]);
    // This is integer math: 7 ticks give 100*7/30 = 23.
    this.progressBar.setProgress(100 * this.ticks[0] / 30);
  }
}
