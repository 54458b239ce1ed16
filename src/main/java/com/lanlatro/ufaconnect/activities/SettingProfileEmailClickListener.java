package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens email verification with fromSubscribe set to true, and expects a result back under request
 * code 246.
 */
class SettingProfileEmailClickListener implements View.OnClickListener {
    final SettingProfileActivity activity;

    SettingProfileEmailClickListener(SettingProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, EmailVerificationActivity.class);
        intent.putExtra("fromSubscribe", true);
        activity.startActivityForResult(intent, 246);
    }
}
