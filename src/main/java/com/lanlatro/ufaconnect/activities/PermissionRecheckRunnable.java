package com.lanlatro.ufaconnect.activities;

/**
 * Runnable that helps recheck to see if
 * the permission has been granted.
 */
class PermissionRecheckRunnable implements Runnable {
    /**
     * Callback owner.
     */
    private final IntroFormCallback owner;

    /**
     * Creates a runnable tied to the callback owner.
     *
     * @param source source owner
     */
    PermissionRecheckRunnable(final IntroFormCallback source) {
        owner = source;
    }

    /**
     * Permission 104 is checked again. If it is still missing, this does nothing and does not
     * retry.
     */
    @Override
    public void run() {

        // check for permission
        if (owner.activity.checkPermission(104)) {
            owner.activity.onPermissionGranted();
        }
    }
}
