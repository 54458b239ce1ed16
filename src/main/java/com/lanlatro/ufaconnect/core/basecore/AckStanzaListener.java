/*
 * Runs when the awaited stanza arrives. It marks the stored message, keyed by its timestamp, as
 * acknowledged, then reports the message id, count, sender and body captured at construction to an
 * optional status listener.
 */
package com.lanlatro.ufaconnect.core.basecore;

import com.lanlatro.ufaconnect.core.MessageSender;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

final class AckStanzaListener implements StanzaListener {
	final long timestamp;
	final ViewUtils.MessageStatusListener listener;
	final String messageId;
	final int count;
	final String from;
	final String body;
	
	AckStanzaListener(long timestamp, ViewUtils.MessageStatusListener listener, String messageId, int count, String from, String body) {
		super();
		this.timestamp = timestamp;
		this.listener = listener;
		this.messageId = messageId;
		this.count = count;
		this.from = from;
		this.body = body;
	}
	
	@Override
	public void processStanza(Stanza stanza) {
		ViewUtils.MessageStatusListener statusListener;
		new MessageSender(AppContext.instance).updateAckStatus(this.timestamp, 1, 1);
		statusListener = this.listener;
		// The listener may be null; the database update above still happens in that case.
		if(statusListener != null) {
			statusListener.onStatusChanged(this.messageId, this.count, this.from, this.body);
		}
	}
}
