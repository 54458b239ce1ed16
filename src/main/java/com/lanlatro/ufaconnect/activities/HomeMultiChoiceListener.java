/*
 * Multi-choice dialog listener that copies the toggled item's checked state into the home
 * activity's showDeleteAll flag, whichever item index changed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class HomeMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final HomeActivity activity;

	HomeMultiChoiceListener(HomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		activity.showDeleteAll = isChecked;
	}

}
