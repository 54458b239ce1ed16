/*
 * Handles a click by calling openNextScreen on the whitelist intro screen, whichever view was
 * clicked.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class IntroWhitelistClickListener implements View.OnClickListener {
    final IntroWhitelist whitelist;

    IntroWhitelistClickListener(IntroWhitelist whitelist) {
        this.whitelist = whitelist;
    }

    @Override
    public void onClick(View view) {
        whitelist.openNextScreen();
    }
}
