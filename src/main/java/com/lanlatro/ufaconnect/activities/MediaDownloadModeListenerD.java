package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

/**
 * Synthesized listener for setting change.
 */
class MediaDownloadModeListenerD implements CompoundButton.OnCheckedChangeListener {
    /**
     * Source activity.
     */
    private final SettingMediaDLActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    MediaDownloadModeListenerD(final SettingMediaDLActivity source) {
        activity = source;
    }

    /**
     * Saves under setting pair (2, 3) on any change of state.
     */
    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {

        // save selected mode
        activity.saveSetting(b, 2, 3);
    }
}
