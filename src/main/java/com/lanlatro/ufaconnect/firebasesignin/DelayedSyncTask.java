/*
 * Runnable that starts a MessageSender sync for the verification screen, reached through its
 * VerifyCodeCallback, on a background thread.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import com.lanlatro.ufaconnect.core.MessageSender;

class DelayedSyncTask implements Runnable
{
    final VerifyCodeCallback handler;

    DelayedSyncTask(VerifyCodeCallback handler)
    {
        this.handler = handler;
    }
    @Override
    public void run() {
        new MessageSender(handler.verification.hostActivity).startSync();
    }
}
