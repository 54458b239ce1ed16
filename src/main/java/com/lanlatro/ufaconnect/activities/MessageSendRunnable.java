package com.lanlatro.ufaconnect.activities;

/**
 * Saves a single profile field with the three stored values, in the order they were given.
 */
class MessageSendRunnable implements Runnable {
    final String text;
    final String text1;
    final String text2;
    final ProfileCallback owner;

    MessageSendRunnable(ProfileCallback callback, String str, String str2, String str3) {
        owner = callback;
        text = str;
        text1 = str2;
        text2 = str3;
    }

    @Override
    public void run() {
        owner.activity.profileForm.sendUserProfile(text, text1, text2);
    }
}
