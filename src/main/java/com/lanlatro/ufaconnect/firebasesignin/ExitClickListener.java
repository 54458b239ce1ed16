package com.lanlatro.ufaconnect.firebasesignin;

import android.view.View;

import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Exit button: marks the status "C", ends the app session and closes the screen.
 */
class ExitClickListener
  implements View.OnClickListener
{
  final FirebaseMobileVerification verification;

  ExitClickListener(FirebaseMobileVerification paramFirebaseMobileVerification)
  {
    this.verification = paramFirebaseMobileVerification;
  }

  @Override
  public void onClick(View paramView)
  {
    // The status is updated before the session ends, because ContextHelper is built from the
    // activity that finish() then closes.
    new ContextHelper(this.verification).storeScreenCode("C");
    AppContext.instance.coreManager.isAuditPending();
    this.verification.finish();
  }
}
