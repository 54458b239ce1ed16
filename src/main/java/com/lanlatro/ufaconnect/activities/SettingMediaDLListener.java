/*
 * Switch listener that saves the new checked state through saveSetting with the fixed arguments 2
 * and 4; the switch itself is ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

class SettingMediaDLListener implements CompoundButton.OnCheckedChangeListener {
    final SettingMediaDLActivity activity;

    SettingMediaDLListener(SettingMediaDLActivity mediaDlActivity) {
        this.activity = mediaDlActivity;
    }

    public void onCheckedChanged(CompoundButton unused, boolean isChecked) {
        this.activity.saveSetting(isChecked, 2, 4);
    }
}
