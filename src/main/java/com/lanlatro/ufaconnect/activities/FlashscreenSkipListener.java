/*
 * Click handler that also calls connectOrRetry on the flash screen, the same as the other flash
 * screen listener.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class FlashscreenSkipListener implements View.OnClickListener {
    final Flashscreen owner;
    FlashscreenSkipListener(Flashscreen o){
        owner=o;
    }

    @Override
    public void onClick(View v) {
        owner.connectOrRetry();
    }
}
