/*
 * Cancels the toast it was built with when run, so posting it to a handler can hide that toast
 * before its normal duration ends.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.Toast;

class ChannelViewToastCancelRunnable implements Runnable {

    final ChannelViewActivity activity;
    final Toast toast;
    ChannelViewToastCancelRunnable(ChannelViewActivity activity, Toast toast) {
        this.activity = activity;
        this.toast = toast;
    }

    @Override
    public void run() {
        toast.cancel();
    }
}
