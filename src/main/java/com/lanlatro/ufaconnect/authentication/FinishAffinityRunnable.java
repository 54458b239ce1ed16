package com.lanlatro.ufaconnect.authentication;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * After the logout, closes every activity in the task and then opens the next screen of the steps,
 * the sign-in screen since the sign-in was forgotten.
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
