/*
 * Switch listener that saves the new checked state through saveSetting with the fixed arguments 3
 * and 1, where the sibling listener uses 2 and 4.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

class SettingMediaDLOtherListener implements CompoundButton.OnCheckedChangeListener {
    final SettingMediaDLActivity activity;

    SettingMediaDLOtherListener(SettingMediaDLActivity mediaDlActivity) {
        this.activity = mediaDlActivity;
    }

    public void onCheckedChanged(CompoundButton unused, boolean isChecked) {
        this.activity.saveSetting(isChecked, 3, 1);
    }
}
