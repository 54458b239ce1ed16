/*
 * Switches the settings profile screen into editing its extra fields.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class SettingProfileSaveListener implements View.OnClickListener {
    final SettingProfileActivity activity;

    SettingProfileSaveListener(SettingProfileActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onClick(View v) {
        // Shows the save panel in place of the extra panel.
        activity.findViewById(R.id.a_setting_profile_extra_save).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.a_setting_profile_extra).setVisibility(View.GONE);
        activity.populateExtraFields(true);
        // Removing these click listeners stops taps on the photo and its button from doing
        // anything while this mode is on.
        activity.findViewById(R.id.image_player).setOnClickListener(null);
        activity.findViewById(R.id.a_setting_profile_photo_fa).setOnClickListener(null);
    }
}
