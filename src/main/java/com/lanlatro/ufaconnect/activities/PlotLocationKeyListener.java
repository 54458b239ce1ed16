/*
 * Dialog key listener that forwards the back key to the activity's onBackPressed and consumes it;
 * every other key returns false, so the dialog handles it normally.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PlotLocationKeyListener implements DialogInterface.OnKeyListener
{
	final PlotLocationActivity activity;

	PlotLocationKeyListener(PlotLocationActivity activity)
	{
		this.activity = activity;
	}

	//handle back press while the dialog is shown
	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
	{
		if ((keyCode ==  android.view.KeyEvent.KEYCODE_BACK))
		{
			activity.onBackPressed();
			return true;
		}
		return false;
	}
}
