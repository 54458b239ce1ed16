/*
 * Reveals profileForm, then dismisses the progress dialog only if one exists and is showing, so a
 * never-created or already closed dialog is left alone.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Shows the profile form once its data has loaded and closes a progress dialog that is still up.
 */
class ProfileViewUpdater implements Runnable {
    final ProfileCallback owner;

    ProfileViewUpdater(ProfileCallback callback) {
        this.owner = callback;
    }

    @Override
    public void run() {
        owner.activity.profileForm.setVisibility(View.VISIBLE);
        if (owner.activity.progressDialog != null && owner.activity.progressDialog.isShowing()) {
            owner.activity.progressDialog.dismiss();
        }
    }
}
