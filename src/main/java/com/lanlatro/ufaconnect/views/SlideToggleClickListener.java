/*
 * Toggles the media controls on click by posting a SlideToggleTask to a new Handler, so the toggle
 * runs on a later pass of the calling thread's message loop.
 */
package com.lanlatro.ufaconnect.views;

import android.os.Handler;
import android.view.View;

class SlideToggleClickListener implements View.OnClickListener {

    final VideoViewHolder player;

    SlideToggleClickListener(final VideoViewHolder player) {
        this.player = player;
    }

    @Override
    public void onClick(final View view) {
        new Handler().post(new SlideToggleTask(this));
    }
}
