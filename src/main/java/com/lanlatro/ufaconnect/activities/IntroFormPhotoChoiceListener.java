/*
 * Handles a pick from the intro form's photo dialog by comparing the chosen label's text: take a
 * photo, choose from the library, or cancel.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class IntroFormPhotoChoiceListener implements DialogInterface.OnClickListener {
    final IntroFormActivity activity;
    final CharSequence[] items;

    IntroFormPhotoChoiceListener(IntroFormActivity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // The match is on exact label text, so the items array must hold these strings; any other
        // label does nothing.
        if (items[item].equals("Take Photo")) {
            // scanRequested is cleared before the permission check, and capture starts at once
            // only when checkPermission(105) returns true.
            activity.scanRequested = false;
            boolean result = activity.checkPermission(105);
            if (result) {
                activity.captureImage();
            }
        } else if (items[item].equals("Choose from Library")) {
            activity.pickImage();
        } else if (items[item].equals("Cancel")) {
            dialog.dismiss();
        }
    }
}
