/*
 * Pauses the shared static media player only while it is playing. It then shows play in place of
 * pause and records the interaction time in timeStamp. If nothing is playing, the click has no
 * effect.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class PauseButtonClickListener implements View.OnClickListener {

    final VideoViewHolder player;

    PauseButtonClickListener(final VideoViewHolder player) {
        this.player = player;
    }

    @Override
    public void onClick(final View view) {
        if (VideoViewHolder.mediaPlayer.isPlaying()) {
            VideoViewHolder.mediaPlayer.pause();

            player.play.setVisibility(View.VISIBLE);
            player.pause.setVisibility(View.INVISIBLE);

            player.timeStamp = System.currentTimeMillis();
        }
    }
}
