package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Orders the directory by distance from the user.
 */
class DirectoryNearbyClickListener implements View.OnClickListener {

    final DirectoryNewActivity activity;

    DirectoryNearbyClickListener(DirectoryNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestNearby();
    }
}
