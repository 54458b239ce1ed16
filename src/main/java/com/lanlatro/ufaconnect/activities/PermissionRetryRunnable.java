/*
 * Asks the compose activity for permission 104 and goes straight on to attachFormLocation only
 * when requestPermission returns true.
 */
package com.lanlatro.ufaconnect.activities;

class PermissionRetryRunnable implements Runnable {

    final ComposeMessageCallbacks controller;

    PermissionRetryRunnable(ComposeMessageCallbacks controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.activity.requestPermission(104)) {
            controller.activity.attachFormLocation();
        }
    }
}
