/*
 * Holds the row view, its message and the helper it was made with. A click swaps the row's upload
 * button for its initialProgress spinner, then sends mediaType 2 to loadVideoRow and every other
 * type to startImageDownload.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import app.feed.ChatMessage;

import com.lanlatro.ufaconnect.utils.MediaHelper;

/**
 * Upload button of an outgoing chat image or video: shows the spinner and hands the message to
 * the media helper, which uploads it and updates the row.
 */
class TitleClickListener implements View.OnClickListener {
    final MediaItemView owner;
    final ChatMessage message;
    final MediaHelper helper;

    TitleClickListener(MediaItemView owner, ChatMessage message, MediaHelper helper) {
        this.owner = owner;
        this.message = message;
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        owner.initialProgress.setVisibility(View.VISIBLE);
        owner.uploadButton.setVisibility(View.GONE);
        if (message.mediaType == 2) {
            helper.loadVideoRow(message, owner);
        } else {
            helper.startImageDownload(message, owner);
        }
    }
}
