/*
 * Stanza filter that accepts any stanza that is neither a Presence nor an IQ, such as a message,
 * and rejects those two kinds. It never consults the stored service.
 */
package com.lanlatro.ufaconnect.core.basecore;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

class PresenceAndIqExcludingFilter implements StanzaFilter {
	final XmppMessageService manager;
	
	PresenceAndIqExcludingFilter(XmppMessageService manager) {
		this.manager = manager;
	}
	
	@Override
	public boolean accept(Stanza stanza) {
		boolean accepted;
		if(!(stanza instanceof Presence) && !(stanza instanceof IQ)) {
			accepted = true;
		}
		else {
			accepted = false;
		}
		return accepted;
	}
}
