/*
 * Writes the mute state both to the running coreManager and to storage through MessageSender, so
 * it holds after a restart.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * The mute switch is inverted: checked means sound is on, so unchecking it mutes the app.
 */
class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {

    final NotificationActivity activity;
    final MessageSender database;

    NotificationToggleListener(NotificationActivity activity, MessageSender database) {
        this.activity = activity;
        this.database = database;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Example: unchecking gives isChecked false, so isAppMuted becomes true and true is
        // stored; checking again stores false.
        AppContext.instance.coreManager.isAppMuted = !isChecked;
        database.setAppMuted(!isChecked);
    }
}
