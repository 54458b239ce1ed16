/*
 * Relays check changes of a second media download switch to SettingMediaDLActivity.saveSetting
 * with the new checked state and its own fixed pair; the switch view argument is ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

class SettingMediaDLOnCheckListener2 implements CompoundButton.OnCheckedChangeListener {
    final SettingMediaDLActivity activity;

    SettingMediaDLOnCheckListener2(SettingMediaDLActivity mediaDlActivity) {
        this.activity = mediaDlActivity;
    }

    /**
     * Stores the switch state under the fixed pair 3 and 3 (video when roaming).
     */
    public void onCheckedChanged(CompoundButton unused, boolean isChecked) {
        this.activity.saveSetting(isChecked, 3, 3);
    }
}
