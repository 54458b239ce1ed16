/*
 * Click handler that clears an attached video, hiding the video player and the shared remove
 * button and restoring the attach-media control, the same empty-attachment layout the image
 * handler restores.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class BlogComposeVideoClearListener implements View.OnClickListener {
    final BlogComposeActivity activity;

    BlogComposeVideoClearListener(BlogComposeActivity blogActivity) {
        this.activity = blogActivity;
    }

    public void onClick(View unused) {
        this.activity.findViewById(R.id.video_player).setVisibility(View.GONE);
        this.activity.findViewById(R.id.newb_removebtn).setVisibility(View.GONE);
        this.activity.findViewById(R.id.newb_attachmedia).setVisibility(View.VISIBLE);
    }
}
