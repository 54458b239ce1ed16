/*
 * Handles a click on the directory screen by opening the channel view for the activity's current
 * channel, passing its subscription and approval state along.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

class DirectoryChannelClickListener implements View.OnClickListener {
    final DirectoryActivity activity;

    DirectoryChannelClickListener(DirectoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only a top-level entry (parentId 0) opens the channel; for any other parent the click
        // does nothing.
        if (activity.parentId == 0) {
            Intent intent = new Intent(activity.getApplicationContext(), ChannelViewActivity.class);
            intent.putExtra("channelID", activity.channelId);
            intent.putExtra("isSubscribed", activity.isSubscribed);
            intent.putExtra("approvalstatus", activity.approvalStatus);

            intent.putExtra("finish", true);
            activity.startActivity(intent);
        }
    }
}
