/*
 * No button of that same warning dialog. It advances viewSwitcher and refreshes the screen through
 * updateViewVisibility. It then disables registerSubmit, so the check cannot be sent again from
 * this state.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.content.DialogInterface;

class WarningDismissListener
  implements DialogInterface.OnClickListener
{
  final OtpResponseHandler handler;

  WarningDismissListener(OtpResponseHandler paramOtpResponseHandler)
  {
    this.handler = paramOtpResponseHandler;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.handler.verification.viewSwitcher.showNext();
    this.handler.verification.updateViewVisibility();
    this.handler.verification.registerSubmit.setEnabled(false);
  }
}
