/*
 * Runnable that passes stored text to deliverText on the IntroFormCallback's activity when it
 * runs.
 */
package com.lanlatro.ufaconnect.activities;

class TitledTextRunnable implements Runnable {
    final IntroFormCallback owner;
    final String text;

    TitledTextRunnable(IntroFormCallback owner, String text) {
        super();
        this.owner = owner;
        this.text = text;
    }

    public void run() {
        this.owner.activity.deliverText(this.text);
    }
}
