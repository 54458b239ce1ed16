/*
 * A long press starts selection mode, marks the current media item as selected, refreshes the
 * selection display and reports the position to any listener.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class MarkSelectedLongClickListener implements View.OnLongClickListener {
    final ThumbMediaPlayer player;

    MarkSelectedLongClickListener(ThumbMediaPlayer player) {

        this.player = player;
    }

    @Override
    public boolean onLongClick(View view) {
        // selectionMode is static, so it applies to every ThumbMediaPlayer.
        ThumbMediaPlayer.selectionMode = true;
        player.mediaList.get(player.currentPosition).selected = true;
        player.updateSelection(true);

        if(player.selectionListener != null){
            player.selectionListener.onSelected(player.currentPosition);
        }

        return true;
    }
}
