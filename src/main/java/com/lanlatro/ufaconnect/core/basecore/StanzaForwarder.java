package com.lanlatro.ufaconnect.core.basecore;

import com.lanlatro.ufaconnect.core.MessageSender;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Stores every stanza that passes the filter as raw XML in the inbox table, then has the message
 * service process the inbox.
 */
class StanzaForwarder implements StanzaListener {
	final XmppMessageService manager;
	
	StanzaForwarder(XmppMessageService manager) {
		this.manager = manager;
	}
	
	@Override
	public void processStanza(Stanza stanza) {
		// The namespace argument only affects how the XML is written, not what is stored for it.
		String xml = stanza.toXML("chat.example").toString();
		new MessageSender(AppContext.instance).insertXmlInbox(xml);
		this.manager.processInbox();
	}
}
