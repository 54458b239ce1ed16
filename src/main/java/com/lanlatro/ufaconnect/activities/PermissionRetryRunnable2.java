/*
 * checkPermission(104) decides the path: when it returns true the lookup runs at once through
 * requestCurrentLocation; otherwise nothing more happens here.
 */
package com.lanlatro.ufaconnect.activities;

/**
 * Asks for the current location for the page. Without location permission the request is made
 * and the permission result (code 104) carries the lookup on.
 */
class PermissionRetryRunnable2 implements Runnable {
    final ProfileCallback owner;

    PermissionRetryRunnable2(ProfileCallback callback) {
        this.owner = callback;
    }

    @Override
    public void run() {
        if (owner.activity.checkPermission(104)) {
            owner.activity.requestCurrentLocation();
        }
    }
}
