/*
 * Runnable that cancels the toast it was built with; whoever posts it decides when the toast is
 * cut off.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.Toast;

class ToastCancelTask implements Runnable {
    final Toast toast;
    final SubscribeActivity activity;
    ToastCancelTask(SubscribeActivity o, final Toast t) {
        activity = o;
        toast = t;
    }

    @Override
    public void run() {
        toast.cancel();
    }
}
