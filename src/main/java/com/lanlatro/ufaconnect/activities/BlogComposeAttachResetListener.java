/*
 * Clears an attached audio item from the blog composer: it hides the player and the remove button,
 * and shows the attach button again.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class BlogComposeAttachResetListener implements View.OnClickListener {
    final BlogComposeActivity activity;
    BlogComposeAttachResetListener(BlogComposeActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onClick(View v) {
        // Together these three calls put the composer back in its "no attachment" state.
        activity.findViewById(R.id.audio_player).setVisibility(View.GONE);
        activity.findViewById(R.id.newb_removebtn).setVisibility(View.GONE);
        activity.findViewById(R.id.newb_attachmedia).setVisibility(View.VISIBLE);
    }
}
