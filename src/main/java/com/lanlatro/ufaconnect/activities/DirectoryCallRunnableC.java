package com.lanlatro.ufaconnect.activities;

/**
 * Sends the user's profile to the intro form page, with the page's target and mode.
 */
class DirectoryCallRunnableC implements Runnable {
    final IntroFormCallback owner;
    final String profile;
    final String target;
    final String mode;

    DirectoryCallRunnableC(IntroFormCallback owner, String profile, String target, String mode) {
        this.owner = owner;
        this.profile = profile;
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        owner.activity.formView.sendUserProfile(profile, target, mode);
    }
}
