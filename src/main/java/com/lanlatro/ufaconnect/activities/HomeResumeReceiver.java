/*
 * Broadcast receiver that sets needsTabRefresh and, only when resumedInstance is non-null, calls
 * onResume directly; the flag is set first so it is already true during that call.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HomeResumeReceiver extends BroadcastReceiver
{
    final HomeActivity homeActivity;

    HomeResumeReceiver(HomeActivity homeActivity)
    {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        homeActivity.needsTabRefresh = true;
        if (homeActivity.resumedInstance != null)
        {
            homeActivity.onResume();
        }
    }
}
