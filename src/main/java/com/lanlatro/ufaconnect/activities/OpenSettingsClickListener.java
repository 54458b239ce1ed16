/*
 * Opens SettingListActivity from HomeActivity for a result. Request code 1111 lets the activity's
 * result handling tell this return apart from other requests.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {

    final HomeActivity activity;

    OpenSettingsClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(), SettingListActivity.class);
        activity.startActivityForResult(intent, 1111);
    }
}
