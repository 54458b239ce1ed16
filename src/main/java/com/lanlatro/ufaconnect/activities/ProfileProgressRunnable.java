/*
 * Prepares the profile screen's progress dialog: it creates one only if none exists, then sets the
 * wait message, turns off cancelling and adds a key listener. It does not show the dialog.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;

class ProfileProgressRunnable implements Runnable {
    final ProfileActivity activity;

    ProfileProgressRunnable(final ProfileActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.progressDialog == null)
            activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage("Please wait...");

        activity.progressDialog.setCancelable(false);
        activity.progressDialog.setOnKeyListener(new DialogKeyDismissListener(this));
    }
}
