/*
 * Dialog button handler that calls confirmAuthentication on its token activity for any click,
 * whichever button was pressed.
 */
package com.lanlatro.ufaconnect.authentication;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final TokenActivity activity;
	
	DialogCancelListener(TokenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.confirmAuthentication();
	}
}
