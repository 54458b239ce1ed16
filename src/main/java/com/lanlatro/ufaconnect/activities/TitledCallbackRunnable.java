/*
 * Runnable that passes a stored title and text to deliverResult on the activity behind its
 * IntroFormCallback, so the call can be posted to run later.
 */
package com.lanlatro.ufaconnect.activities;

class TitledCallbackRunnable implements Runnable {
    final IntroFormCallback owner;
    final String title;
    final String text;
	
	TitledCallbackRunnable(IntroFormCallback owner, String title, String text) {
        super();
        this.owner = owner;
        this.title = title;
        this.text = text;
    }
	
	public void run() {
        this.owner.activity.deliverResult(this.title, this.text);
    }
}
