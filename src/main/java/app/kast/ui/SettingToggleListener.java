/*
 * Stores whether auto-delete also applies to unread kasts for the owner's subscription, as 1 when
 * checked and 0 when not; nothing else changes.
 */
package app.kast.ui;

import android.widget.CompoundButton;

class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SubscribeFragment owner;

    SettingToggleListener(SubscribeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        owner.db.setAutoDeleteIncludeUnRead(owner.subscriptionId, checked ? 1 : 0);

    }

}
