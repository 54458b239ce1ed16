/*
 * Drives the countdown shown while the verification SMS is awaited, then reveals the code field
 * and both buttons and changes the title.
 */
package app.dialogs;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;

class VerificationCountdownTimer extends CountDownTimer {
     final TextView timerText;
     final MobileVerificationDialog owner;

     VerificationCountdownTimer(MobileVerificationDialog owner, long millisInFuture, long countDownInterval, TextView timerView) {
          super(millisInFuture, countDownInterval);
          this.owner = owner;
          this.timerText = timerView;
     }

     @Override
     public void onTick(long l) {
          // Shows the whole seconds left as two digits. For example, 8400 ms gives 8 and displays
          // "08".
          long seconds = l / 1000L;
          this.timerText.setText(String.format("%02d", seconds % 60L));
     }

     @Override
     public void onFinish() {
          // The last tick may not reach zero, so onFinish sets "00" explicitly before revealing
          // the input.
          this.timerText.setText("00");
          this.owner.progressView.setVisibility(View.GONE);
          this.owner.codeContainer.setVisibility(View.VISIBLE);
          Button okButton = this.owner.dialog.getButton(-1);
          okButton.setVisibility(View.VISIBLE);
          Button cancelButton = this.owner.dialog.getButton(-2);
          cancelButton.setVisibility(View.VISIBLE);
          this.owner.dialog.setTitle(R.string.enter_verification_cod);
     }
}
