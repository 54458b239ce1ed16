/*
 * Hides the share menu and then calls shareText, the same steps as WsKastStartClickListener.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class WsKastStopClickListener implements View.OnClickListener {

	final WS_KastActivity activity;
	WsKastStopClickListener(WS_KastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.hideShareMenu();
		activity.shareText();
	}
}
