/*
 * Posted to run after the page load; it reaches the activity through the owner and hands
 * msgContent to formPlayer.injectData with false as the second argument.
 */
package com.lanlatro.ufaconnect.activities;

/**
 * Once the preview's form page has loaded, fills it with the message's form data, read only.
 */
class PageLoadedTask implements Runnable {

    final PreviewKastListener owner;

    PageLoadedTask(PreviewKastListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PreviewKastActivity activity = this.owner.activity;
        activity.formPlayer.injectData(activity.msgContent, false);
    }
}
