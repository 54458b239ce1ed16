/*
 * Save handler for the profile's extra fields. When saveExtraFields succeeds it hides the save
 * panel, shows the extra-field view, calls populateExtraFields(false) and attaches new click
 * listeners to the image player and photo controls, both built with this listener as owner.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class SettingProfileEditListener implements View.OnClickListener {
    final SettingProfileActivity activity;

    SettingProfileEditListener(final SettingProfileActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // On a false result nothing changes, so the save panel stays visible for another try.
        if (activity.saveExtraFields()) {
            activity.findViewById(R.id.a_setting_profile_extra_save).setVisibility(View.GONE);
            activity.findViewById(R.id.a_setting_profile_extra).setVisibility(View.VISIBLE);
            activity.populateExtraFields(false);
            activity.findViewById(R.id.image_player).setOnClickListener(new ImagePlayerClickListener(this));
            activity.findViewById(R.id.a_setting_profile_photo_fa).setOnClickListener(new ProfilePhotoClickListener(this));
        }
    }
}
