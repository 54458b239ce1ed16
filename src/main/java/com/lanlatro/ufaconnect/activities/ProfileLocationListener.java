/*
 * Form download listener for the profile screen. Its onFormDownloaded callback takes no action, so
 * a finished download changes nothing here.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.utils.FormDownloader.FormDownloadListener;

class ProfileLocationListener implements FormDownloadListener {
    final ProfileActivity activity;

    ProfileLocationListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public void onFormDownloaded(long formId) {
    }
}
