/*
 * Click handler that takes the unread activity out of delete mode; the clicked view is ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class UnreadRefreshClickListener implements View.OnClickListener
{
	final UnreadActivity activity;

	UnreadRefreshClickListener(UnreadActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.exitDeleteMode();
	}

}
