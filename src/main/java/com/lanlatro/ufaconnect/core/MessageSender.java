/*
 * Concrete AppDatabase with no additions; the callers shown build a new one for each write.
 */
package com.lanlatro.ufaconnect.core;

import android.content.Context;

import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

public class MessageSender extends AppDatabase {
	
	public MessageSender(Context context) {
		super(context);
	}
	
}
