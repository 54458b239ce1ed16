/*
 * Dialog button listener that calls the home activity's updateSubscriptions on any click, ignoring
 * both the dialog and the button id.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class HomeDialogClickListener implements DialogInterface.OnClickListener
{
	final HomeActivity activity;

	HomeDialogClickListener(HomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		activity.updateSubscriptions();
	}

}
