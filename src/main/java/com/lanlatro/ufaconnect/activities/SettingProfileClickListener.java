/*
 * Starts the profile photo upload when the view is clicked.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class SettingProfileClickListener implements View.OnClickListener {
    final SettingProfileActivity activity;

    SettingProfileClickListener(SettingProfileActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onClick(View v) {
        activity.uploadProfilePhoto();
    }
}
