/*
 * Click handler that calls connectOrRetry on the flash screen when its view is tapped.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class FlashscreenClickListener implements View.OnClickListener {
    final Flashscreen owner;
    FlashscreenClickListener(Flashscreen o){
        owner=o;
    }

    @Override
    public void onClick(View v) {
        owner.connectOrRetry();
    }
}
