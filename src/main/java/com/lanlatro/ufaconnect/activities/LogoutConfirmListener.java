/*
 * Dialog button listener that calls logout on the settings activity for any button, since the
 * which index is ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener
{
    final SettingListActivity settingActivity;

    LogoutConfirmListener(SettingListActivity settingActivity)
    {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        settingActivity.logout();
    }
}
