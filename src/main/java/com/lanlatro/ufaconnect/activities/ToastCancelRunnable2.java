/*
 * Runnable that, when run, cancels the one toast captured at construction; the stored channel view
 * activity is not used.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.Toast;

class ToastCancelRunnable2 implements Runnable {

    final Toast toast;
    final ChannelViewActivity activity;

    ToastCancelRunnable2(ChannelViewActivity activity, Toast toast) {
        this.activity = activity;
        this.toast = toast;
    }

    @Override
    public void run() {
        this.toast.cancel();
    }
}
