/*
 * Asks the host's activity for permission code 104 and calls onPermissionGranted only when that
 * request reports the permission as already granted.
 */
package com.lanlatro.ufaconnect.activities;

class DelayedPermissionRunnable implements Runnable {
    final ComposeMessageCallbacks host;

    DelayedPermissionRunnable(ComposeMessageCallbacks host) {
        this.host = host;
    }

    @Override
    public void run() {
        if(this.host.activity.requestPermission(104)) {
            this.host.activity.onPermissionGranted();
        }
    }
}
