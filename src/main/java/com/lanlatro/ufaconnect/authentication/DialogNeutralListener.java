/*
 * Dialog button handler that asks its token activity to restart the app on any click, whichever
 * button was pressed.
 */
package com.lanlatro.ufaconnect.authentication;

import android.content.DialogInterface;

class DialogNeutralListener implements DialogInterface.OnClickListener {
	final TokenActivity activity;
	
	DialogNeutralListener(TokenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.restartApp();
	}
}
