/*
 * Each change updates the in-memory flag on coreManager and the stored setting through
 * MessageSender, so the running app and later starts agree, and then enables or disables the mute
 * switch to match.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Turns the app's notifications on or off. Muting only has meaning while notifications are on,
 * so the mute switch follows this one's state.
 */
class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final NotificationActivity activity;
    final SwitchCompat muteSwitch;
    final MessageSender database;

    NotificationSwitchListener(NotificationActivity activity, SwitchCompat muteSwitch, MessageSender database) {
        this.activity = activity;
        this.muteSwitch = muteSwitch;
        this.database = database;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppContext.instance.coreManager.isNotificationEnabled = isChecked;
        database.setNotificationEnabled(isChecked);
        // Disabling the mute switch keeps its checked state; only whether it can be changed
        // follows this switch.
        muteSwitch.setEnabled(isChecked);
    }
}
