/*
 * Runnable that calls verifySmsGateway on the verification screen, reached through a
 * GatewayCodeWatcher's verification field, each time it runs.
 */
package com.lanlatro.ufaconnect.firebasesignin;

class VerificationTimerTask
  implements Runnable
{
  final GatewayCodeWatcher target;

  VerificationTimerTask(GatewayCodeWatcher paramVerificationTimer)
  {
    this.target = paramVerificationTimer;
  }

  @Override
  public void run()
  {
    this.target.verification.verifySmsGateway();
  }
}
