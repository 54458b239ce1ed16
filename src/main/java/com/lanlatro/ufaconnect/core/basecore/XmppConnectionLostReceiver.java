/*
 * Broadcast receiver that forwards every broadcast it is registered for to
 * AppContextHolder.needsReconnect.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "onXmppConnectionLost" broadcast (sent when a connect fails or the connection closes
 * on error) and has the service connect again when its connection is gone.
 */
class XmppConnectionLostReceiver extends BroadcastReceiver {
	final AppContextHolder service;
	
	XmppConnectionLostReceiver(AppContextHolder service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not read, so any broadcast delivered here starts the check.
		this.service.needsReconnect();
	}
}
