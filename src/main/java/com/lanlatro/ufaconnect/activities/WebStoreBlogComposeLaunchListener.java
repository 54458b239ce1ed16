package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

/**
 * Synthesized listener for post button.
 */
class WebStoreBlogComposeLaunchListener implements View.OnClickListener {
    /**
     * Source activity.
     */
    private final WebStoreActivity activity;

    /**
     * Creates a listener tied to the provided activity.
     *
     * @param source source activity
     */
    WebStoreBlogComposeLaunchListener(final WebStoreActivity source) {
        activity = source;
    }

    /**
     * The result comes back under request code 1001. It must match the code the web store activity
     * handles in onActivityResult.
     */
    @Override
    public void onClick(final View view) {

        // launch blog compose activity
        final Intent intent = new Intent(activity.getApplicationContext(),
                BlogComposeActivity.class);
        intent.putExtra("channelname", activity.channelName);
        intent.putExtra("channelid", activity.blogChannelId);
        activity.startActivityForResult(intent, 1001);
    }
}
