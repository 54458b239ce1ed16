/*
 * Watches the shared XMPP connection. Each time the connection is made, it registers the message
 * service's stanza listener. When the connection closes on an error, it removes itself and that
 * listener, then schedules a reconnect check on the main thread.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.os.Handler;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

class ConnectionMonitor implements ConnectionListener {
	final XmppMessageService manager;
	
	ConnectionMonitor(XmppMessageService manager) {
		this.manager = manager;
	}
	
	@Override
	public void authenticated(XMPPConnection connection, boolean resumed) {
	}
	
	@Override
	public void connected(XMPPConnection connection) {
		this.manager.registerStanzaListener();
	}
	
	@Override
	public void connectionClosed() {
	}
	
	@Override
	public void connectionClosedOnError(Exception e) {
		// This detaches both the monitor and the stanza listener from the failed connection before
		// the reconnect check.
		XmppMessageService.connection.removeConnectionListener(((ConnectionListener)this));
		if(XmppMessageService.stanzaListener != null) {
			XmppMessageService.connection.removeAsyncStanzaListener(XmppMessageService.stanzaListener);
		}
		
		// The delay is 10000 ms, that is 10 seconds.
		new Handler(AppContext.instance.getMainLooper()).postDelayed(new ReconnectRunnable(this), 10000);
	}
}
