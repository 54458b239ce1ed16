/*
 * Click handler for the sign-out control; it only asks the settings activity to show its logout
 * dialog.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class SignOutClickListener implements View.OnClickListener
{
    final SettingListActivity settingActivity;

    SignOutClickListener(SettingListActivity settingActivity)
    {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(View v)
    {
        settingActivity.showLogoutDialog();
    }
}
