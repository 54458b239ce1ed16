/*
 * Runs MessageSender.sync for the verification screen's host activity on whichever thread runs it.
 * OtpFallbackResponseHandler starts it on a new thread after a successful check.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import com.lanlatro.ufaconnect.core.MessageSender;

class ConfigSyncRunnable
  implements Runnable
{
  final OtpFallbackResponseHandler handler;

  ConfigSyncRunnable(OtpFallbackResponseHandler paramOtpFallbackResponseHandler)
  {
    this.handler = paramOtpFallbackResponseHandler;
  }

  @Override
  public void run()
  {
    new MessageSender(this.handler.verification.hostActivity).sync();
  }
}
