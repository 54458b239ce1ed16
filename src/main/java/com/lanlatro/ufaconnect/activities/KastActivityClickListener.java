/*
 * Click handler that asks the kast activity to update the bookmark state of its current kast id,
 * always passing 0.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastActivityClickListener implements View.OnClickListener
{
	final KastActivity activity;

	KastActivityClickListener(KastActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.updateBookmarkState(activity.kastId, 0);
	}

}
