package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

/**
 * Synthesized listener for channel view click.
 */
class WebStoreChannelViewListener implements View.OnClickListener {
    /**
     * Source activity.
     */
    private final WebStoreActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    WebStoreChannelViewListener(final WebStoreActivity source) {
        activity = source;
    }

    /**
     * Passes channel id, subscription and approval status. The extra "finish" is always true here.
     * Its key spelling ("approvalstatus", "channelID") must match what ChannelViewActivity reads.
     */
    @Override
    public void onClick(final View view) {

        // launch channel view with params
        final Intent intent = new Intent(activity.getApplicationContext(), ChannelViewActivity.class);
        intent.putExtra("channelID", activity.channelId);
        intent.putExtra("isSubscribed", activity.isSubscribed);
        intent.putExtra("approvalstatus", activity.approvalStatus);
        intent.putExtra("finish", true);
        activity.startActivity(intent);
    }
}
