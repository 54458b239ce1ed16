package com.lanlatro.ufaconnect.firebasesignin;

import android.view.View;

import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Skip button: records the mobile step "C" as reached, opens the next screen of the steps and
 * closes this one.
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
    // The step is recorded first, because the next screen is chosen from the last step reached.
    new ContextHelper(this.verification).storeScreenCode("C");
    AppContext.instance.coreManager.isAuditPending();
    this.verification.finish();
  }
}
