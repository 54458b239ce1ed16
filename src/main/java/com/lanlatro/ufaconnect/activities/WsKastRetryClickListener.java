/*
 * Hides the share menu first, then has the activity share its media through shareMedia.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class WsKastRetryClickListener implements View.OnClickListener {

	final WS_KastActivity activity;
	WsKastRetryClickListener(WS_KastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.hideShareMenu();
		activity.shareMedia();
	}
}
