/*
 * Runnable that keeps three strings fixed at construction and passes them, in the same order, to
 * the owner activity's form view sendUserProfile when run.
 */
package com.lanlatro.ufaconnect.activities;

class ComposeMessageSendTask implements Runnable
{
	final ComposeMessageCallbacks owner;
	final String firstValue, secondValue, thirdValue;
	ComposeMessageSendTask(ComposeMessageCallbacks activity, String value1, String value2, String value3){
		owner = activity;
		firstValue = value1;
		secondValue = value2;
		thirdValue = value3;
	}
	
	@Override
	public void run() {			
		owner.activity.formView.sendUserProfile(firstValue, secondValue, thirdValue);		
	}
}
