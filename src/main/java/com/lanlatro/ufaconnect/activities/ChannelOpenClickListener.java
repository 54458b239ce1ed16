/*
 * Click handler that opens ChannelViewActivity for the activity's current channel. It passes the
 * channel id, subscription flag and approval status as read at click time, plus a finish flag that
 * is always true.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

class ChannelOpenClickListener implements View.OnClickListener
{
    final DirectoryNewActivity activity;

    ChannelOpenClickListener(DirectoryNewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity.getApplicationContext(), ChannelViewActivity.class);
        intent.putExtra("channelID", activity.channelId);
        intent.putExtra("isSubscribed", activity.isSubscribed);
        intent.putExtra("approvalstatus", activity.approvalStatus);
        intent.putExtra("finish", true);
        activity.startActivity(intent);
    }
}
