/*
 * Click listener that starts MediaPlayerActivity for the MediaItemView's mediaPath.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.MediaPlayerActivity;

class MediaItemPlayListener implements View.OnClickListener {

    final MediaItemView itemView;

    MediaItemPlayListener(MediaItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // Builds the same intent as MediaItemOpenListener: mediaPath carries itemView.mediaPath,
        // and isFromOtherAppDir is set to 1.
        Intent passPlayerIntent = new Intent(itemView.context, MediaPlayerActivity.class);
        passPlayerIntent.putExtra("isFromOtherAppDir", 1);
        passPlayerIntent.putExtra("mediaPath", itemView.mediaPath);
        itemView.context.startActivity(passPlayerIntent);
    }
}
