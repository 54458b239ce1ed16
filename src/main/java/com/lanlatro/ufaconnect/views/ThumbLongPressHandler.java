/*
 * Turns a long press on a thumbnail into selection mode: it marks the item at the player's
 * currentPosition selected, redraws the selection and reports that position to a selectionListener
 * if one is set.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class ThumbLongPressHandler implements View.OnLongClickListener{
    final ThumbMediaPlayer thumbMediaPlayer;

    ThumbLongPressHandler(ThumbMediaPlayer thumbMediaPlayer) {
        this.thumbMediaPlayer = thumbMediaPlayer;
    }

    @Override
    public boolean onLongClick(View view) {
        ThumbMediaPlayer.selectionMode = true;

        // currentPosition must be a valid mediaList index, or get throws.
        thumbMediaPlayer.mediaList.get(thumbMediaPlayer.currentPosition).selected = true;
        thumbMediaPlayer.updateSelection(true);
        if(thumbMediaPlayer.selectionListener!=null)
            thumbMediaPlayer.selectionListener.onSelected(thumbMediaPlayer.currentPosition);

        return true;
    }
}
