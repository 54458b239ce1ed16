/*
 * Passes a click on its view to the subscribe fragment's settings toggle, along with the clicked
 * view.
 */
package app.kast.ui;

import android.view.View;

class SettingsToggleClickListener implements View.OnClickListener {
    private final SubscribeFragment owner;

    SettingsToggleClickListener(SubscribeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.toggleSettings(view);
    }
}
