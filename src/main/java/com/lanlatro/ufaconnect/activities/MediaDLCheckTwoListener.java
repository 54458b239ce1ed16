/*
 * Switch listener that passes each new checked state of one media download switch straight to the
 * settings screen's saveSetting; it keeps no state of its own.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

class MediaDLCheckTwoListener implements CompoundButton.OnCheckedChangeListener {
    final SettingMediaDLActivity activity;

    MediaDLCheckTwoListener(SettingMediaDLActivity mediaDlActivity) {
        this.activity = mediaDlActivity;
    }

    /**
     * Stores the switch state under the fixed pair 1 and 2 (audio on wifi).
     */
    public void onCheckedChanged(CompoundButton unused, boolean isChecked) {
        this.activity.saveSetting(isChecked, 1, 2);
    }
}
