/*
 * Runnable that asks the contact activity to reload its kasts each time it runs.
 */
package com.lanlatro.ufaconnect.activities;

class ContactRefreshRunnable implements Runnable {
    final ContactActivity activity;

    public void run() {
        this.activity.reloadKasts();
    }

    ContactRefreshRunnable(ContactActivity contactActivity) {
        this.activity = contactActivity;
    }
}
