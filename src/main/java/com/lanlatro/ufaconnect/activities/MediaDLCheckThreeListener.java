/*
 * Switch listener that passes each new checked state of one media download switch straight to the
 * settings screen's saveSetting; it keeps no state of its own.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

class MediaDLCheckThreeListener implements CompoundButton.OnCheckedChangeListener {
    final SettingMediaDLActivity activity;

    MediaDLCheckThreeListener(SettingMediaDLActivity mediaDlActivity) {
        this.activity = mediaDlActivity;
    }

    /**
     * Stores the switch state under the fixed pair 1 and 3 (video on wifi).
     */
    public void onCheckedChanged(CompoundButton unused, boolean isChecked) {
        this.activity.saveSetting(isChecked, 1, 3);
    }
}
