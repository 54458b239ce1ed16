/*
 * Runs MessageSender.sync for the verification screen's host activity on whichever thread runs it.
 * OtpResponseHandler starts it on a new thread after a successful check.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import com.lanlatro.ufaconnect.core.MessageSender;

class CoreSyncRunnable
  implements Runnable
{
  final OtpResponseHandler handler;

  CoreSyncRunnable(OtpResponseHandler paramOtpResponseHandler)
  {
    this.handler = paramOtpResponseHandler;
  }

  @Override
  public void run()
  {
    new MessageSender(this.handler.verification.hostActivity).sync();
  }
}
