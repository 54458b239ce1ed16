/*
 * Click listener that opens the MediaItemView's media in MediaPlayerActivity.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.MediaPlayerActivity;

class MediaItemOpenListener implements View.OnClickListener {

    final MediaItemView itemView;

    MediaItemOpenListener(MediaItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        Intent passPlayerIntent = new Intent(itemView.context, MediaPlayerActivity.class);
        // The player gets itemView.mediaPath in the mediaPath extra and isFromOtherAppDir set to
        // 1, the same intent that MediaItemPlayListener builds.
        passPlayerIntent.putExtra("isFromOtherAppDir", 1);
        passPlayerIntent.putExtra("mediaPath", itemView.mediaPath);
        itemView.context.startActivity(passPlayerIntent);
    }
}
