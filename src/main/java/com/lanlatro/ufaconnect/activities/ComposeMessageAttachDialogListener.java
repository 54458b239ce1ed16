/*
 * Handles a choice in the attach dialog by matching the tapped item's label text to take a photo,
 * pick from the library, or cancel.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class ComposeMessageAttachDialogListener implements DialogInterface.OnClickListener {

    final ComposeMessageActivity activity;
    final CharSequence[] sequences;
    ComposeMessageAttachDialogListener(ComposeMessageActivity activity, CharSequence[] sequences) {
        this.activity = activity;
        this.sequences = sequences;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // Items are matched by label, so renaming an entry in sequences stops its branch from
        // running, and an unmatched label does nothing.
        if (sequences[item].equals("Take Photo")) {
            activity.cameraForScanner = false;

            // The camera opens only when requestPermission(105) returns true; otherwise nothing
            // more happens here.
            if (activity.requestPermission(105)) {
                activity.launchCamera();
            }
        } else if (sequences[item].equals("Choose from Library")) {
            activity.pickImageFromLibrary();
        } else if (sequences[item].equals("Cancel")) {
            dialog.dismiss();
        }
    }
}
