/*
 * Starts selection mode from a long press on a thumbnail: it marks the item at currentPosition
 * selected, refreshes the player's selection display and notifies any selectionListener of that
 * position. Returning true consumes the press.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class ThumbLongClickListener2 implements View.OnLongClickListener{
    final ThumbMediaPlayer thumbMediaPlayer;

    ThumbLongClickListener2(ThumbMediaPlayer thumbMediaPlayer) {
        this.thumbMediaPlayer = thumbMediaPlayer;
    }

    @Override
    public boolean onLongClick(View v) {
        // Static flag, so every ThumbMediaPlayer enters selection mode.
        ThumbMediaPlayer.selectionMode = true;
        thumbMediaPlayer.mediaList.get(thumbMediaPlayer.currentPosition).selected = true;
        thumbMediaPlayer.updateSelection(true);
        if (thumbMediaPlayer.selectionListener != null)
            thumbMediaPlayer.selectionListener.onSelected(thumbMediaPlayer.currentPosition);
        return true;
    }
}
