package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

/**
 * Synthesized listener for setting change.
 */
class MediaDownloadModeListenerB implements CompoundButton.OnCheckedChangeListener {
    /**
     * Source activity.
     */
    private final SettingMediaDLActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    MediaDownloadModeListenerB(final SettingMediaDLActivity source) {
        activity = source;
    }

    /**
     * Saves under setting pair (2, 1), whether the switch was checked or unchecked.
     */
    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {

        // save selected mode
        activity.saveSetting(b, 2, 1);
    }
}
