/*
 * Acts on the choice made in the profile photo dialog. Item 0 captures a camera photo into a file
 * from createImageFile, passes it as a FileProvider URI and expects the result under request code
 * 1015. Item 1 calls pickProfileImage. Each path first calls checkPermission with its own code and
 * does nothing if that returns false.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

class ProfilePhotoDialogListener implements DialogInterface.OnClickListener {

    final ProfileActivity activity;

    ProfilePhotoDialogListener(ProfileActivity profileActivity) {
        activity = profileActivity;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == 0) {
            if (activity.checkPermission(105)) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    File file = null;
                    try {
                        file = activity.createImageFile();
                    } catch (IOException e) {
                    }
                    // If createImageFile threw, or no camera app resolved the intent, the camera
                    // is not launched.
                    if (file != null) {
                        intent.putExtra("output", FileProvider.getUriForFile(activity, "com.lanlatro.ufaconnect.fileprovider", file));
                        activity.startActivityForResult(intent, 1015);
                    }
                }
            }
        } else if (which == 1 && activity.checkPermission(103)) {
            activity.pickProfileImage();
        }
    }
}
