/*
 * Handles a choice in the profile photo dialog by matching the chosen label against fixed option
 * texts, so items must hold exactly those strings; a label matching none does nothing.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class PhotoChoiceListener implements DialogInterface.OnClickListener {
    final ProfileActivity activity;
    final CharSequence[] items;

    PhotoChoiceListener(final ProfileActivity activity, final CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    public void onClick(DialogInterface dialog, int item) {
        if (items[item].equals("Take Photo")) {
            // cameraPending is reset before the permission check, and captureImage runs at once
            // only when checkPermission(105) returns true.
            activity.cameraPending = false;
            if (activity.checkPermission(105))
                activity.captureImage();
        } else if (items[item].equals("Choose from Library")) {
            activity.pickImage();
        } else if (items[item].equals("Cancel")) {
            dialog.dismiss();
        }
    }
}
