/*
 * Handles the outcome of a Firebase credential sign-in. Success moves on to
 * requestFirebaseValidation. Failure tells the user the code was invalid and resets the code-entry
 * screen so that a new attempt can start.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.views.ExtendedEditText;

class SignInCompleteListener
  implements OnCompleteListener<AuthResult>
{
  final FirebaseMobileVerification verification;

  SignInCompleteListener(FirebaseMobileVerification paramFirebaseMobileVerification)
  {
    this.verification = paramFirebaseMobileVerification;
  }

  @Override
  public void onComplete(Task<AuthResult> paramTask)
  {
    if (paramTask.isSuccessful())
    {
      this.verification.requestFirebaseValidation();
      return;
    }
    AppContext.instance.coreManager.showToast("Invalid Code", Toast.LENGTH_LONG);
    ((ExtendedEditText)this.verification.findViewById(R.id.a_set_smscode)).setText("");
    if (this.verification.progressDialog.isShowing())
      this.verification.progressDialog.dismiss();
    this.verification.viewSwitcher.showNext();
    this.verification.updateViewVisibility();
    // Submit is re-enabled so the user can request a code again.
    this.verification.registerSubmit.setEnabled(true);
  }
}
