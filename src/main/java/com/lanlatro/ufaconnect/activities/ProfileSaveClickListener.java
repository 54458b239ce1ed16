/*
 * Runs the save in order: the extra fields are submitted first and must pass, then editing ends,
 * then either the photo upload runs or, with no chosen image, the card goes back to display.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Saves the profile edits made on the card: the extra fields first, then the new photo.
 */
class ProfileSaveClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileSaveClickListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public void onClick(View v) {
        // An empty extra field stops the save; it is marked on screen by submitExtraFields.
        if (!activity.submitExtraFields()) {
            return;
        }
        // Cleared only after the fields passed, so a failed submit leaves the card editable.
        activity.editable = false;
        if (activity.imagePath != null && !activity.imagePath.isEmpty()) {
            activity.uploadProfilePhoto();
        } else {
            activity.photoButton.setVisibility(View.GONE);
            activity.showProfile();
        }
    }
}
