/*
 * Restarts an image download for a chat item. It shows the initial progress indicator and hides
 * both the download and cancel buttons. It then starts a new MediaHelper image task for the item's
 * media type and stores the returned state in owner.downloadState.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import app.feed.ChatMessage;

import com.lanlatro.ufaconnect.utils.MediaHelper;

class ReloadClickListener implements View.OnClickListener {
    final MediaItemView owner;
    final ChatMessage item;

    ReloadClickListener(MediaItemView owner, ChatMessage item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        owner.initialProgress.setVisibility(View.VISIBLE);
        owner.cancelDownloadButton.setVisibility(View.GONE);
        owner.downloadButton.setVisibility(View.GONE);
        MediaHelper mediaHelper = new MediaHelper(owner.context);
        owner.downloadState = mediaHelper.startImageTask(item.mediaType, false, false, owner.itemSelf, item);
    }
}
