/*
 * Broadcast receiver tied to a CabinetListActivity. When a broadcast names the channel the
 * activity is waiting on, it dismisses the progress dialog, swaps the empty-state spinner for the
 * empty text, shows the pending channel and refreshes the list.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.R;

class CabinetListChannelReceiver extends BroadcastReceiver
{
	final CabinetListActivity activity;

	CabinetListChannelReceiver(CabinetListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A broadcast without this extra reads as channel 0.
		long channelId = intent.getLongExtra("serverchannelid", 0);
		// Broadcasts for any other channel id are ignored.
		if(channelId == activity.channelId){
			if(activity.progressDialog!=null){
				activity.progressDialog.dismiss();
			}
			activity.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			activity.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
			activity.showChannel(activity.pendingChannel);
			//refresh list
			activity.refreshList();
		}
	}
}
