/*
 * Receives broadcasts for an open directory screen and branches on the integer "type" extra. A
 * missing extra counts as type 1. Type 1 refreshes the screen only when the changed local channel
 * maps to this screen's channel. Type 2 closes the screen when its channel id matches. Type 3
 * re-initialises the core and closes the screen. Any other type is ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class DirectoryChannelReceiver2 extends BroadcastReceiver
{
    final DirectoryActivity activity;

    DirectoryChannelReceiver2(DirectoryActivity DirectoryActivity)
    {
        this.activity = DirectoryActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int msgtype = intent.getIntExtra("type", 1);
        switch (msgtype)
        {
            case 1:
                long ltcid = intent.getLongExtra("localChannelId", 0);
                // The broadcast carries a local channel id, which MessageSender maps to a channel
                // id that can be compared with the activity's channelId.
                long ctcid = new MessageSender(activity).getChannelId(ltcid);
                if (ctcid == activity.channelId)
                {
                    activity.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.emptyText).setVisibility(View.GONE);
                    // The list is cleared and shown with a progress indicator first, and the
                    // reload then runs off the UI thread in DirectoryReloadRunnable.
                    activity.adapter.updateItems(null, activity.query, false);
                    activity.adapter.notifyDataSetChanged();
                    new Thread(new DirectoryReloadRunnable(this)).start();
                }
                break;
            case 2:
                long cid = intent.getLongExtra("id", 0);
                if (cid == activity.channelId)
                {
                    activity.finish();
                }
                break;
            case 3:
                // Type 3 does not compare channel ids: it re-initialises the core and closes the
                // screen unconditionally.
                AppContext.instance.initCore();
                activity.finish();
                break;
        }
    }
}
