package com.lanlatro.ufaconnect.core.basecore;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import app.feed.AppRole;
import app.feed.ItemState;
import app.kast.core.net.callback.ImageUploadCallback;
import com.lanlatro.ufaconnect.core.MessageSender;

import org.json.JSONObject;

/**
 * Handles the server reply after a role change is requested.
 */
class StatusCallback implements ImageUploadCallback {
	final XmppMessageService manager;
	final long timestamp;
	final ArrayList messages;
	
	StatusCallback(XmppMessageService manager, long timestamp, ArrayList messages) {
		super();
		this.manager = manager;
		this.timestamp = timestamp;
		this.messages = messages;
	}
	
	@Override
	public void onError(String request, int statusCode, String message, String details) {
		AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
	}
	
	@Override
	public void onFinish() {
	}
	
	@Override
	public void onProgress(String request, long done, long total) {
	}
	
	@Override
	public void onResponse(String request, JSONObject response, String extra) {
		// A status_value of 1 means success; a missing value counts as failure and shows
		// status_text.
		if(response.optInt("status_value", 0) == 1) {
			AppContext.instance.coreManager.settingsCache.roleId = this.timestamp;
			Iterator iterator = this.messages.iterator();
			while(iterator.hasNext()) {
				AppRole role = (AppRole)iterator.next();
				// Only the role whose id matches the timestamp is used; if none matches, the value
				// is left as it was.
				if(role.id != this.timestamp) {
					continue;
				}
				
				ItemState itemState = AppContext.instance.coreManager.settingsCache;
				itemState.formId = role.formId;
				// A value of 0 leaves the form-required flag unchanged instead of clearing it.
				if(itemState.formId != 0L) {
					itemState.formRequired = true;
				}
				break;
			}
			
			// Saved whether or not a role matched, so the selected role id is always stored.
			AppContext.instance.coreManager.settingsCache.save();
			new MessageSender(AppContext.instance).setUserAppRole(this.timestamp);
			return;
		}
		
		AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_SHORT);
	}
	
	@Override
	public void onStart() {
	}
}
