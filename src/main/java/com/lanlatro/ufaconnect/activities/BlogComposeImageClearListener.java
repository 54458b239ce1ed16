/*
 * Click handler that clears an attached image from the blog compose screen: it hides the image
 * preview and the remove button, and shows the attach-media control again.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class BlogComposeImageClearListener implements View.OnClickListener {
    final BlogComposeActivity activity;

    BlogComposeImageClearListener(BlogComposeActivity blogActivity) {
        this.activity = blogActivity;
    }

    public void onClick(View unused) {
        this.activity.findViewById(R.id.image_player).setVisibility(View.GONE);
        this.activity.findViewById(R.id.newb_removebtn).setVisibility(View.GONE);
        this.activity.findViewById(R.id.newb_attachmedia).setVisibility(View.VISIBLE);
    }
}
