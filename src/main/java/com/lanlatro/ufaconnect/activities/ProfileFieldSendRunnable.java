package com.lanlatro.ufaconnect.activities;

/**
 * Sends one profile field value back to the page, with the request id and action code it came with.
 */
class ProfileFieldSendRunnable implements Runnable {
    final String text;
    final String text1;
    final String text2;
    final ProfileCallback owner;

    ProfileFieldSendRunnable(ProfileCallback callback, String str, String str2, String str3) {
        owner = callback;
        text = str;
        text1 = str2;
        text2 = str3;
    }

    @Override
    public void run() {
        owner.activity.profileForm.sendUserProfileData(text, text1, text2);
    }
}
