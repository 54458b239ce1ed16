/*
 * Fills the profile form from the cached settings form data, with different handling for Flash
 * mode and the normal profile.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.RelativeLayout;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class ProfileRunnable implements Runnable {
    final ProfileCallback owner;

    ProfileRunnable(ProfileCallback callback) {
        this.owner = callback;
    }

    @Override
    public void run() {
        // Flash mode injects the data with the flag set to false and does not make the image
        // clickable.
        if (this.owner.activity.mode == ProfileActivity.ProfileSection.Flash) {
            this.owner.activity.profileForm.injectData(AppContext.instance.coreManager.settingsCache.formData, false);
            return;
        }
        // When the profile is editable, the image container becomes clickable. The form is then
        // filled with the flag set to the opposite of editable.
        if (this.owner.activity.editable) {
            ((RelativeLayout) this.owner.activity.findViewById(R.id.imgContainer)).setOnClickListener(this.owner.activity);
        }
        this.owner.activity.profileForm.injectData(AppContext.instance.coreManager.settingsCache.formData, !this.owner.activity.editable);
    }
}
