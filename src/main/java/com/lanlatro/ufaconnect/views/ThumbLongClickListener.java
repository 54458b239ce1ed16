/*
 * On a long press, hides the owner's play button, switches on the static selection mode, marks the
 * current item as selected and notifies the optional listener.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class ThumbLongClickListener implements View.OnLongClickListener {
    final ThumbMediaPlayer owner;
    ThumbLongClickListener(ThumbMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.playButton.setVisibility(View.GONE);
        // selectionMode is a static field, so it applies to every ThumbMediaPlayer, not just this
        // owner.
        ThumbMediaPlayer.selectionMode = true;
        owner.mediaList.get(owner.currentPosition).selected = true;
        owner.updateSelection(true);
        if (owner.selectionListener != null)
            owner.selectionListener.onSelected(owner.currentPosition);
        return true;
    }
}
