/*
 * Delayed step after a connection error. If the network is connected, it broadcasts
 * onXmppConnectionLost with From set to ConnectionClosed; otherwise it does nothing.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.content.Intent;

class ReconnectRunnable implements Runnable {
	final ConnectionMonitor monitor;
	
	ReconnectRunnable(ConnectionMonitor monitor) {
		this.monitor = monitor;
	}
	
	@Override
	public void run() {
		if(this.monitor.manager.settings.isNetworkConnected()) {
			Intent intent = new Intent();
			intent.setAction("onXmppConnectionLost");
			intent.putExtra("From", "ConnectionClosed");
			AppContext.instance.broadcast(intent, false);
		}
	}
}
