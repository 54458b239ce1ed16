/*
 * Wraps an LKKastAutoDelete so its clearOldMessages sweep can be handed to an executor as a
 * Runnable.
 */
package com.lanlatro.ufaconnect.receivers;

 class AutoDeleteRunnable implements Runnable {
        final LKKastAutoDelete owner;

        AutoDeleteRunnable(LKKastAutoDelete lk) {
            owner = lk;
        }

        @Override
        public void run() {
            owner.clearOldMessages();
        }
    }
