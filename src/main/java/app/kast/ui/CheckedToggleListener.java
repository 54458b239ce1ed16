/*
 * Mirrors a switch onto a paired check box, enabling it only while the switch is on, and stores
 * that on/off state as 1 or 0 for the owner's subscription.
 */
package app.kast.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class CheckedToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SubscribeFragment owner;
    final CheckBox checkBox;

    CheckedToggleListener(SubscribeFragment owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        this.checkBox.setEnabled(enabled);
        owner.db.setNotificationEnabled(owner.subscriptionId, enabled ? 1 : 0);
    }
}
