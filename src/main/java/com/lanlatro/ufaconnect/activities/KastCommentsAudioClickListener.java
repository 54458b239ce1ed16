/*
 * Click handler for attaching audio to a comment: it starts the audio pick on the comments screen,
 * then hides its media panel.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Picks an audio file to attach to a comment and closes the attachment panel.
 */
class KastCommentsAudioClickListener implements View.OnClickListener {
    final KastCommentsActivity activity;

    KastCommentsAudioClickListener(KastCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.pickAudio();
        this.activity.hideMediaPanel();
    }
}
