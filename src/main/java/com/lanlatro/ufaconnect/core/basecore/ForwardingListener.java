/*
 * Message status listener that forwards each status change, unchanged, to the service's
 * onMessageAcknowledged.
 */
package com.lanlatro.ufaconnect.core.basecore;

class ForwardingListener implements ViewUtils.MessageStatusListener {
	final XmppMessageService manager;
	
	ForwardingListener(XmppMessageService manager) {
		this.manager = manager;
	}
	
	@Override
	public void onStatusChanged(String messageId, int count, String from, String body) {
		this.manager.onMessageAcknowledged(messageId, count, from, body);
	}
}
