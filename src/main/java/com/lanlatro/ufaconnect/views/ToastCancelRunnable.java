/*
 * Runnable that cancels the toast it was built with, removing it from the screen if still shown,
 * whenever it runs.
 */
package com.lanlatro.ufaconnect.views;

import android.widget.Toast;

class ToastCancelRunnable implements Runnable {
    final LKViewPager pager;
    final Toast toast;

    ToastCancelRunnable(LKViewPager floatingviewpager, Toast toast1) {

        super();

        pager = floatingviewpager;
        toast = toast1;

    }


    @Override
    public void run() {

        toast.cancel();

    }
}
