/*
 * Runs after the hide delay and clears the composer's animation once the view is already
 * invisible.
 */
package com.lanlatro.ufaconnect.views;

import com.lanlatro.ufaconnect.R;

class ComposerHideRunnable implements Runnable {
    final ComposerToggle owner;

    ComposerHideRunnable(ComposerToggle composerToggle) {
        owner = composerToggle;
    }

    @Override
    public void run() {
        owner.root.findViewById(R.id.chatcomposer).clearAnimation();
    }
}
