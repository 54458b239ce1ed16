package com.lanlatro.ufaconnect.activities;

import java.io.UnsupportedEncodingException;

/**
 * Saves the profile after the page has handed over its data; the data is already in the session.
 */
class FormDataSubmitRunnable implements Runnable {
    final ProfileCallback owner;

    FormDataSubmitRunnable(ProfileCallback callback) {
        this.owner = callback;
    }

    @Override
    public void run() {
        // Marked submitted first so the reload after saving shows the read-only view.
        owner.activity.submitted = true;
        try {
            owner.activity.saveProfile();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
