/*
 * Stores a check box's state as the mute flag of the owner's subscription, writing 1 when checked
 * and 0 when cleared.
 */
package app.kast.ui;

import android.widget.CompoundButton;

class FlagCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SubscribeFragment owner;

    FlagCheckedListener(SubscribeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        owner.db.setNotificationMute(owner.subscriptionId, checked ? 1 : 0);
    }
}
