package com.lanlatro.ufaconnect.authentication;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Closes every activity in the task and then tells the session the app was closed.
 */
class FinishAffinityRunnable implements Runnable {
	final TokenActivity activity;
	
	FinishAffinityRunnable(TokenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.finishAffinity();
		AppContext.instance.coreManager.isAuditPending();
	}
}
