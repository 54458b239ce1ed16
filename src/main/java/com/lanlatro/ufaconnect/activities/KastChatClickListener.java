/*
 * Click handler that asks the chat activity to toggle its media popup, guarded by checkPermission
 * with code 103.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastChatClickListener implements View.OnClickListener
{
	final KastChatActivity activity;

	KastChatClickListener(KastChatActivity activity)
	{
		this.activity = activity;
	}

	//only proceeds if the permission check passes
	@Override
	public void onClick(View v) {
		if(activity.checkPermission(103)){
			activity.toggleMediaPopup();
		}
	}

}
