/*
 * Writes a compound button's checked state to owner.db as the notification-mute flag for the
 * owning fragment's subscription: 1 when checked, 0 otherwise.
 */
package app.kast.ui;

import android.widget.CompoundButton;

class AdapterToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SubscribeFragment owner;
    AdapterToggleListener(SubscribeFragment owner){
        this.owner = owner;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.db.setNotificationMute(owner.subscriptionId, isChecked?1:0);
    }
}
