/*
 * Runnable that refills the profile form with the cached form data, passing the inverse of the
 * activity's editable flag as read when it runs.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class ProfileSaveTask implements Runnable {
    final ProfileClickListener owner;
    ProfileSaveTask(ProfileClickListener o) {
        owner = o;
    }

    @Override
    public void run() {
        ProfileActivity activity = owner.owner;
        activity.profileForm.injectData(AppContext.instance.coreManager.settingsCache.formData, !activity.editable);
    }
}
