/*
 * When clicked, opens the channel screen for the thread list's channel, first releasing whichever
 * audio or video player is marked active.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.views.AudioPlayerView;
import com.lanlatro.ufaconnect.views.VideoViewHolder;

class ChatThreadListClickListener implements View.OnClickListener {

    final ChatThreadList list;

    ChatThreadListClickListener(ChatThreadList chatthreadlist)
    {
        this.list = chatthreadlist;
    }

    public void onClick(View view)
    {
        // The static player reference shows that playback is set up, and the release goes through
        // the active instance.
        if (AudioPlayerView.mediaPlayer != null) {
            AudioPlayerView.activePlayer.releasePlayer();
        }
        if (VideoViewHolder.mediaPlayer != null) {
            VideoViewHolder.activeInstance.releasePlayer();
        }
        Intent intent = new Intent(list.getApplicationContext(), ChannelViewActivity.class);
        intent.putExtra("channelID", list.channelId);
        list.startActivity(intent);
    }
}
