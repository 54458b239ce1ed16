package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

/**
 * Synthesized listener for setting change.
 */
class MediaDownloadModeListenerA implements CompoundButton.OnCheckedChangeListener {
    /**
     * Source activity.
     */
    private final SettingMediaDLActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    MediaDownloadModeListenerA(final SettingMediaDLActivity source) {
        activity = source;
    }

    /**
     * Any change of the checked state is saved, including unchecking. The pair (1, 4) picks which
     * setting slot this switch writes. Listeners B, C and D pass different pairs.
     */
    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {

        // save selected mode
        activity.saveSetting(b, 1, 4);
    }
}
