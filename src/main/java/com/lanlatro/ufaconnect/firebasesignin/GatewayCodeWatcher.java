/*
 * Text watcher on the code field that posts a VerificationTimerTask to the current thread's looper
 * whenever the text reaches exactly four characters; the other two callbacks do nothing.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the SMS-gateway code field and sends the code for checking by itself once its four
 * digits are typed.
 */
class GatewayCodeWatcher
  implements TextWatcher
{
  final FirebaseMobileVerification verification;

  GatewayCodeWatcher(FirebaseMobileVerification paramFirebaseMobileVerification)
  {
    this.verification = paramFirebaseMobileVerification;
  }

  @Override
  public void afterTextChanged(Editable paramEditable)
  {
    // Posted so the check runs after the field has taken the last digit.
    if (paramEditable.length() == 4)
    {
      new Handler().post(new VerificationTimerTask(this));
    }
  }

  @Override
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
