/*
 * Syncs the account through a new MessageSender built on the verifying helper's activity;
 * VerifyCodeCallback starts it on a thread of its own.
 */
package com.lanlatro.ufaconnect.utils;

import com.lanlatro.ufaconnect.core.MessageSender;

 class PostVerifyRunnable implements Runnable {
        final VerifyCodeCallback owner;

        PostVerifyRunnable(VerifyCodeCallback lk) {
            owner = lk;
        }

        @Override
        public void run() {
            new MessageSender(owner.owner.activity).syncAccount();
        }
    }
