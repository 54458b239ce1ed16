/*
 * Stanza that carries a prebuilt XML string. Both toString and toXML return it unchanged, ignoring
 * the enclosing namespace, so it is sent exactly as given.
 */
package com.lanlatro.ufaconnect.core.basecore;

import org.jivesoftware.smack.packet.Stanza;

class RawStanza extends Stanza {
	final XmppMessageService owner;
	final String rawXml;
	
	RawStanza(XmppMessageService owner, String rawXml) {
		super();
		this.owner = owner;
		this.rawXml = rawXml;
	}
	
	@Override
	public String toString() {
		return this.rawXml;
	}
	
	@Override
	public CharSequence toXML(String enclosingNamespace) {
		return this.rawXml;
	}
}
