/*
 * On a long press, turns on the shared selection mode, selects the owner's current media item and
 * reports its position to the selection listener if one is present.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class ThumbLongTapListener implements View.OnLongClickListener {
    final ThumbMediaPlayer owner;
    ThumbLongTapListener(ThumbMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        ThumbMediaPlayer.selectionMode = true;
        owner.mediaList.get(owner.currentPosition).selected = true;
        owner.updateSelection(true);
        // The listener is optional; a null listener simply skips the notification.
        if (owner.selectionListener != null)
            owner.selectionListener.onSelected(owner.currentPosition);
        return true;
    }
}
