/*
 * Click handler for the profile photo control that opens the gallery picker on the settings
 * profile screen, reached through its owning edit listener.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class ProfilePhotoClickListener implements View.OnClickListener {
    final SettingProfileEditListener owner;

    ProfilePhotoClickListener(final SettingProfileEditListener owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        owner.activity.pickImageFromGallery();
    }
}
