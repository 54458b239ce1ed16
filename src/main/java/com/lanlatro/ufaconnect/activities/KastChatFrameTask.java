/*
 * Runnable holding a kast activity; each run looks up the chat frame view by id at that moment and
 * passes it to fadeOutView.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.R;

class KastChatFrameTask implements Runnable
{
	final KastActivity activity;

	KastChatFrameTask(KastActivity activity)
	{
		this.activity = activity;
	}

	//fade out the chat frame
	@Override
	public void run()
	{
		activity.fadeOutView(activity.findViewById(R.id.a_kast_chatframe));
	}
}
