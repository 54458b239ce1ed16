/*
 * Opens the gallery image picker for the profile photo when the view is clicked.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class ProfilePhotoPickListener implements View.OnClickListener {
    final SettingProfileEditListener listener;
    ProfilePhotoPickListener(SettingProfileEditListener listener) {
        this.listener    = listener;
    }

    @Override
    public void onClick(View v) {
        this.listener.activity.pickImageFromGallery();
    }
}
