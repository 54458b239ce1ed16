/*
 * Opens MediaPlayerActivity for the owning media item. It passes the kast id, channel id, url
 * fields and media path as intent extras.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.MediaPlayerActivity;

class OpenMediaClickListener implements View.OnClickListener {
    final MediaItemView owner;
    OpenMediaClickListener(MediaItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The owner's context starts the activity, so that context must be able to launch
        // activities. The extra keys, such as "kastID", must match the keys the player reads.
        Intent intent = new Intent(owner.context, MediaPlayerActivity.class);
        intent.putExtra("kastID", owner.kastId);
        intent.putExtra("channelID", owner.channelId);
        intent.putExtra("urlContent", owner.urlContent);
        intent.putExtra("urlType", owner.urlType);
        intent.putExtra("url", owner.url);
        intent.putExtra("mediaPath", owner.mediaPath);
        owner.context.startActivity(intent);
    }
}
