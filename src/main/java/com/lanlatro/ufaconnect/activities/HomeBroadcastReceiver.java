/*
 * Broadcast receiver on the home screen. A DELETE_REQUEST of type 3 reinitialises the core and
 * finishes the activity. Any other broadcast refreshes the badges when both the appTheme and
 * showBottomBar settings are non-zero. The options menu is invalidated in every case except type
 * 3, including when the intent is null.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

class HomeBroadcastReceiver extends BroadcastReceiver
{
    final HomeActivity homeActivity;

    HomeBroadcastReceiver(HomeActivity homeActivity)
    {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (action.equals("DELETE_REQUEST") && intent.getIntExtra("type", 1) == 3)
            {
                AppContext.instance.initCore();
                homeActivity.finish();
                return;
            }
            if (AppSettings.appTheme != 0
                    && AppSettings.showBottomBar != 0)
            {
                homeActivity.hideBadges();
                homeActivity.updateBadges();
            }
        }
        homeActivity.invalidateOptionsMenu();
    }
}
