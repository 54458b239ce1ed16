/*
 * Opens MediaPlayerActivity with the same extras as the plain open listener plus isPV. For preview
 * items it also triggers the item's download button.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.MediaPlayerActivity;

class OpenPrivateMediaClickListener implements View.OnClickListener {
    final MediaItemView owner;
    OpenPrivateMediaClickListener(MediaItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
            Intent intent = new Intent(owner.context, MediaPlayerActivity.class);
            intent.putExtra("kastID", owner.kastId);
            intent.putExtra("channelID", owner.channelId);
            intent.putExtra("urlContent", owner.urlContent);
            intent.putExtra("urlType", owner.urlType);
            intent.putExtra("url", owner.url);
            intent.putExtra("mediaPath", owner.mediaPath);
            intent.putExtra("isPV", owner.isPV);
            owner.context.startActivity(intent);
            // When isPV is 1, the download button is clicked in code after the player starts. This
            // runs whatever click listener the button holds; bindSelection sets that listener to
            // SendRequestClickListener.
            if(owner.isPV == 1) {
                owner.downloadButton.performClick();
            }

    }
}
