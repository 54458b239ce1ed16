/*
 * Yes button of the status-2 warning dialog built by OtpResponseHandler. It calls
 * requestAuthConfirmation on the verification screen, reached through the handler's verification
 * field.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.content.DialogInterface;

class WarningConfirmListener
  implements DialogInterface.OnClickListener
{
  final OtpResponseHandler handler;

  WarningConfirmListener(OtpResponseHandler paramOtpResponseHandler)
  {
    this.handler = paramOtpResponseHandler;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.handler.verification.requestAuthConfirmation();
  }
}
