/*
 * Runnable that asks its XMPP message service to update the selected role when it runs.
 */
package com.lanlatro.ufaconnect.core.basecore;

class ConnectRunnable implements Runnable {
	final XmppMessageService manager;
	
	ConnectRunnable(XmppMessageService manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		this.manager.updateSelectedRole();
	}
}
