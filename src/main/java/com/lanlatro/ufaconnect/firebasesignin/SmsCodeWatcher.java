/*
 * Watches the SMS code field and signs in as soon as it holds exactly six characters. The
 * credential is built from the verificationId that VerificationStateCallbacks stored in onCodeSent
 * and from the typed code.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.views.ExtendedEditText;

class SmsCodeWatcher
  implements TextWatcher
{
  final FirebaseMobileVerification verification;

  SmsCodeWatcher(FirebaseMobileVerification paramFirebaseMobileVerification)
  {
    this.verification = paramFirebaseMobileVerification;
  }

  @Override
  public void afterTextChanged(Editable paramEditable)
  {
    // Signs in automatically once all six digits of the code are entered
    if (paramEditable.length() == 6)
    {
      // The code is read from the field itself and kept in smsCode. Deleting from seven characters
      // back to six starts another sign-in, while typing a seventh character does not.
      this.verification.smsCode = String.valueOf(((ExtendedEditText)this.verification.findViewById(R.id.a_set_smscode)).getText());
      PhoneAuthCredential localPhoneAuthCredential = PhoneAuthProvider.getCredential(this.verification.verificationId, this.verification.smsCode);
      this.verification.signInWithCredential(localPhoneAuthCredential);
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
