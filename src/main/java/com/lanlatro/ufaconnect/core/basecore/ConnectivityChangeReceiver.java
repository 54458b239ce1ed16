/*
 * Runs on each broadcast it is registered for and, only while the shared core manager reports a
 * connected network, asks the held service to reconnect.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives network changes; once a network is up again, the service connects when its connection
 * is gone.
 */
class ConnectivityChangeReceiver extends BroadcastReceiver {
	final AppContextHolder service;
	
	ConnectivityChangeReceiver(AppContextHolder service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast arriving while offline does nothing.
		if(AppContext.instance.coreManager.isNetworkConnected()) {
			this.service.needsReconnect();
		}
	}
}
