/*
 * On tap, an inline player is handed off to VideoFullWindowActivity; in full-window mode, the
 * holder's showVideo is called with its position and +1 instead.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlatro.ufaconnect.activities.VideoFullWindowActivity;

 class VideoOpenClickListener implements View.OnClickListener {

    final VideoViewHolder owner;

    VideoOpenClickListener(VideoViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isFullWindow==false) {
            Bundle b1 = new Bundle();
            b1.putInt("isotherapp", 0);
            b1.putString("filepathname", owner.f);
            b1.putInt("seekto", 0);
            b1.putInt("isplaying", 1);
            b1.putLong("channelid", owner.channelid);
            b1.putLong("kastid", owner.remoteId);
            Intent intent = new Intent(owner.mainApp, VideoFullWindowActivity.class);
            intent.putExtra("intentparam", b1);
            // The inline player is released and the shared playback views are reset before the
            // activity starts; seekto 0 asks for playback from the beginning.
            owner.releasePlayer();
            VideoViewHolder.resetPlaybackViews();
            owner.mainApp.startActivity(intent);
        } else {
            owner.showVideo(owner.position,+1,owner.channelid,owner.remoteId);
        }

    }
}
