/*
 * On a long press, switches on ThumbMediaPlayer's static selection mode, marks the owner's current
 * item as selected and notifies the selection listener if one is set.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class ThumbHoldListener implements View.OnLongClickListener {
    final ThumbMediaPlayer owner;
    ThumbHoldListener(ThumbMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        ThumbMediaPlayer.selectionMode = true;
        owner.mediaList.get(owner.currentPosition).selected = true;
        owner.updateSelection(true);
        if (owner.selectionListener != null)
            owner.selectionListener.onSelected(owner.currentPosition);
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
