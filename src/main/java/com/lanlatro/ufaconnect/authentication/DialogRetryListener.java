/*
 * Dialog button handler that sends the authentication validation again through the token activity.
 * A JSONException from that call is only printed and not rethrown.
 */
package com.lanlatro.ufaconnect.authentication;

import android.content.DialogInterface;

import org.json.JSONException;

class DialogRetryListener implements DialogInterface.OnClickListener {
	final TokenActivity activity;
	
	DialogRetryListener(TokenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			this.activity.sendAuthenticationValidation();
			return;
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
	}
}
