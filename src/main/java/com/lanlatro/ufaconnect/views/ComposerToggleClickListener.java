/*
 * Hides the chat composer whenever the composer view is clicked.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class ComposerToggleClickListener implements View.OnClickListener {
    final ComposerToggle owner;

    ComposerToggleClickListener(ComposerToggle composerToggle) {
        owner = composerToggle;
    }

    @Override
    public void onClick(View v) {
        owner.hide();
    }
}
