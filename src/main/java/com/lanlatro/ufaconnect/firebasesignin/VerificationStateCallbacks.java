/*
 * Receives Firebase phone-auth events for the verification screen. A sent code switches to the
 * code-entry view and starts the resend timer. Automatic verification signs in directly. Failure
 * re-enables submit and falls back to requestMobileVerification.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.widget.Toast;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class VerificationStateCallbacks extends PhoneAuthProvider.OnVerificationStateChangedCallbacks
{
  final FirebaseMobileVerification verification;

  VerificationStateCallbacks(FirebaseMobileVerification paramFirebaseMobileVerification)
  {
    this.verification = paramFirebaseMobileVerification;
  }

  @Override
  public void onCodeSent(String paramString, PhoneAuthProvider.ForceResendingToken paramForceResendingToken)
  {
    super.onCodeSent(paramString, paramForceResendingToken);
    if (this.verification.progressDialog.isShowing())
      this.verification.progressDialog.dismiss();
    this.verification.viewSwitcher.showNext();
    this.verification.updateViewVisibility();
    this.verification.startResendTimer();
    // SmsCodeWatcher pairs this id with the typed code, so each new code-sent event replaces the
    // id used for later attempts.
    this.verification.verificationId = paramString;
    AppContext.instance.coreManager.showToast("Verification Code Sent", Toast.LENGTH_LONG);
  }

  @Override
  public void onVerificationCompleted(PhoneAuthCredential paramPhoneAuthCredential)
  {
    // No typed code is needed here, because the credential goes through the same sign-in path as a
    // typed one.
    this.verification.signInWithCredential(paramPhoneAuthCredential);
  }

  @Override
  public void onVerificationFailed(FirebaseException paramFirebaseException)
  {
    this.verification.progressDialog.dismiss();
    this.verification.registerSubmit.setEnabled(true);
    this.verification.requestMobileVerification();
  }
}
