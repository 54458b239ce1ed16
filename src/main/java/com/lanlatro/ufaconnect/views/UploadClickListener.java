/*
 * Keeps the audio row, the helper and the message. A click hides the row's uploadButton, shows its
 * initialProgress spinner, and passes the message and the row to loadAudioRow without checking the
 * media type.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import app.feed.ChatMessage;

import com.lanlatro.ufaconnect.utils.MediaHelper;

/**
 * Upload button of an outgoing chat audio clip: shows the spinner and hands the message to the
 * media helper, which uploads it and updates the row.
 */
class UploadClickListener implements View.OnClickListener {
    final AudioPlayerView owner;
    final MediaHelper helper;
    final ChatMessage message;

    UploadClickListener(AudioPlayerView owner, MediaHelper helper, ChatMessage message) {
        this.owner = owner;
        this.helper = helper;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        owner.initialProgress.setVisibility(View.VISIBLE);
        owner.uploadButton.setVisibility(View.GONE);
        helper.loadAudioRow(message, owner);
    }
}
