/*
 * Opens the profile screen in its Settings section when the profile view is clicked. It is started
 * for a result with request code 101, so the settings list gets the result back.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

class SettingListProfileClickListener implements View.OnClickListener {
    final SettingListActivity activity;
    SettingListProfileClickListener(SettingListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent I = new Intent(activity.activity,
                ProfileActivity.class);
        I.putExtra("FROM", ProfileActivity.ProfileSection.Settings.toString());
        activity.startActivityForResult(I, 101);
    }
}
