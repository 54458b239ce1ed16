/*
 * Relays check changes of one media download switch to SettingMediaDLActivity.saveSetting, passing
 * the new checked state and a fixed pair of numbers; the switch view itself is never read.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

class SettingMediaDLOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingMediaDLActivity activity;

    SettingMediaDLOnCheckListener(SettingMediaDLActivity mediaDlActivity) {
        this.activity = mediaDlActivity;
    }

    /**
     * Stores the switch state under the fixed pair 3 and 2 (audio when roaming).
     */
    public void onCheckedChanged(CompoundButton unused, boolean isChecked) {
        this.activity.saveSetting(isChecked, 3, 2);
    }
}
