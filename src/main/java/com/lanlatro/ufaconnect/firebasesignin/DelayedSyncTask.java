package com.lanlatro.ufaconnect.firebasesignin;

import com.lanlatro.ufaconnect.core.ActionSender;

/**
 * Runs the sync on a background thread started after verification succeeds.
 */
class DelayedSyncTask implements Runnable
{
    final VerifyCodeCallback handler;

    DelayedSyncTask(VerifyCodeCallback handler)
    {
        this.handler = handler;
    }
    @Override
    public void run() {
        new ActionSender(handler.verification.hostActivity).startSync();
    }
}
