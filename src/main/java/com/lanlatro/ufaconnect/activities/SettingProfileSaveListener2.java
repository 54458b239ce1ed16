/*
 * Click handler whose one action is opening the gallery image picker of the settings profile
 * screen.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class SettingProfileSaveListener2 implements View.OnClickListener {
    final SettingProfileActivity activity;

    SettingProfileSaveListener2(final SettingProfileActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.pickImageFromGallery();
    }
}
