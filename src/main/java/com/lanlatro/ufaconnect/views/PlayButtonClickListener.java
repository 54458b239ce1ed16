/*
 * Handles the play button. When player.f differs from the static playingPath, it loads that media
 * through playVideo and enables the seek bar; otherwise it resumes the shared player and restarts
 * progress updates. Either way it shows pause in place of play and refreshes timeStamp.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

class PlayButtonClickListener implements View.OnClickListener {

    final VideoViewHolder player;

    PlayButtonClickListener(final VideoViewHolder player) {
        this.player = player;
    }

    @Override
    public void onClick(final View view) {
        if (player.f != VideoViewHolder.playingPath) {
            player.playVideo(player.f, player.rootView);
            player.seekBar.setEnabled(true);
        } else {
            VideoViewHolder.mediaPlayer.start();
            player.updatePlayProgress();
        }

        player.play.setVisibility(View.INVISIBLE);
        player.pause.setVisibility(View.VISIBLE);

        player.timeStamp = System.currentTimeMillis();
    }
}
