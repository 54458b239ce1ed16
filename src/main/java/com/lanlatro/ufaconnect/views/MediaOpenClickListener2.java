/*
 * Opens a media comment on tap. Type 1 starts MediaPlayerActivity with the content as a URL, type
 * 2 starts FullScreenVideoActivity with it as a media path, and any other type does nothing.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlatro.ufaconnect.activities.FullScreenVideoActivity;
import com.lanlatro.ufaconnect.activities.MediaPlayerActivity;

import app.feed.Comment;

class MediaOpenClickListener2 implements View.OnClickListener {
    final MediaItemView owner;
    final Comment media;

    MediaOpenClickListener2(MediaItemView owner, Comment media) {
        this.owner = owner;
        this.media = media;
    }

    @Override
    public void onClick(View v) {

        if (media.commentType == 1) {

                Intent intent = new Intent(owner.context, MediaPlayerActivity.class);
                intent.putExtra("isFromOtherAppDir", 0);
                intent.putExtra("url", media.content);
                intent.putExtra("urlContent", 1);
                // Activities are started from the owner's context, not from the clicked view.
                owner.context.startActivity(intent);

        }
        if (media.commentType == 2) {
            Bundle b1 = new Bundle();
            Intent intent = new Intent(owner.context, FullScreenVideoActivity.class);
            intent.putExtra("mediapath", media.content);
            intent.putExtra("kastcomment", true);
            // Only the media path and the kastcomment flag are passed to the video screen.
            owner.context.startActivity(intent);
        }
    }
}
