/*
 * Process-wide XMPP message service singleton. getInstance creates it only while instance is null,
 * so any Context passed after the first call is ignored. The constructor also stores itself as the
 * instance.
 */
package com.lanlatro.ufaconnect.core;

import android.content.Context;

import com.lanlatro.ufaconnect.core.basecore.XmppMessageService;

public class ChatConnection extends XmppMessageService {
	public static ChatConnection instance;
	
	private ChatConnection(Context context) {
		super(context);
		ChatConnection.instance = this;
	}
	
	
	public static ChatConnection getInstance(Context context) {
		if(ChatConnection.instance == null) {
			ChatConnection.instance = new ChatConnection(context);
		}
		
		return ChatConnection.instance;
	}
	
	
}
