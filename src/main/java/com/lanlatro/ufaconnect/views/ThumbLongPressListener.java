/*
 * On a long press, enables ThumbMediaPlayer's static selection mode, flags the owner's current
 * list item as selected and tells the optional selection listener.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class ThumbLongPressListener implements View.OnLongClickListener {
    final ThumbMediaPlayer owner;
    ThumbLongPressListener(ThumbMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        ThumbMediaPlayer.selectionMode = true;
        // currentPosition must be a valid index into mediaList, or get throws.
        owner.mediaList.get(owner.currentPosition).selected = true;
        owner.updateSelection(true);
        if (owner.selectionListener != null)
            owner.selectionListener.onSelected(owner.currentPosition);
        return true;
    }
}
