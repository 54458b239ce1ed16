package com.lanlatro.ufaconnect.activities;

//classes for runnables for posting view update to UI thread
class ComposeMessageRefreshTask implements Runnable
{
	final ComposeMessageCallbacks owner;
	/**
	 * Runnable posted to the UI thread to redraw the form with formBodyText.
	 */
	ComposeMessageRefreshTask(ComposeMessageCallbacks activity){
		owner = activity;
	}

	@Override
	public void run() {
		// The second argument is passed as false on every refresh.
		owner.activity.formView.injectData(owner.activity.formBodyText, false);
	}

}
