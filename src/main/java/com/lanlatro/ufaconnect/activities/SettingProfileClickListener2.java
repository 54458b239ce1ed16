package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Handles a click by starting the gallery image pick through the settings profile activity.
 */
class SettingProfileClickListener2 implements View.OnClickListener {
    final SettingProfileActivity activity;

    SettingProfileClickListener2(SettingProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.pickImageFromGallery();
    }
}
