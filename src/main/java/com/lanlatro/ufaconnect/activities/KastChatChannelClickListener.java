/*
 * Click handler on the chat screen that opens the channel view for the chat's channel; for thread
 * type 5 the click does nothing. It first releases any active audio or video player. It then looks
 * up the channel's server id, approval and approval status through MessageSender and passes them
 * with the local channel id to ChannelViewActivity.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.views.AudioPlayerView;
import com.lanlatro.ufaconnect.views.VideoViewHolder;

class KastChatChannelClickListener implements View.OnClickListener
{
	final KastChatActivity activity;

	KastChatChannelClickListener(KastChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		//open channel view
		if(activity.threadType != 5)
		{
			// The players are held in static fields, and each one is released only when its media
			// player is set.
			if(AudioPlayerView.mediaPlayer != null)
				AudioPlayerView.activePlayer.releasePlayer();
			if(VideoViewHolder.mediaPlayer != null)
				VideoViewHolder.activeInstance.releasePlayer();

			long serverid = new MessageSender(AppContext.instance).getChannelServerId(activity.channelId);
			// Approval is looked up by the server id from the line above, while the approval
			// status below uses the local channel id.
			boolean isSubscribed = new MessageSender(AppContext.instance).isChannelApproved(serverid);
			int approvalstatus = new MessageSender(AppContext.instance).getSubscriptionApprovalStatus(activity.channelId);
			Intent intChannelView = new Intent(activity.getApplicationContext(), ChannelViewActivity.class);
			intChannelView.putExtra("channelID", activity.channelId);
			intChannelView.putExtra("isSubscribed",isSubscribed);
			intChannelView.putExtra("approvalstatus",approvalstatus);
			intChannelView.putExtra("finish",true);
			activity.startActivity(intChannelView);

		}
	}

}
