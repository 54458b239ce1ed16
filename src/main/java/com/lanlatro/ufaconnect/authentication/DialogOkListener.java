/*
 * Dialog button handler that asks its token activity to log out on any click, whichever button was
 * pressed.
 */
package com.lanlatro.ufaconnect.authentication;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
	final TokenActivity activity;
	
	DialogOkListener(TokenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.logout();
	}
}
