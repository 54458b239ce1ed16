/*
 * Shows the user's stored profile photo full screen by wrapping the file in a one-item media list
 * passed to FullScreenImageAMainActivity.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.util.ArrayList;

import app.feed.KastEvent;
import app.feed.MediaItem2;

class ProfileImageClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileImageClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent imintent = new Intent(activity, FullScreenImageAMainActivity.class);

        MediaItem2 imkf = new MediaItem2();
        imkf.id = 0;
        imkf.ownerId = AppContext.instance.coreManager.userId;
        imkf.kind = 1;
        imkf.position = 0;
        imkf.downloadState = 2;
        // This is the same files-dir path the photo upload handler saves to, and it doubles as the
        // preview path.
        imkf.filePath = activity.getFilesDir().toString() + "/LK/profile/pphoto.jpeg";
        imkf.previewPath = imkf.filePath;
        imkf.timestamp = 0;
        // Sharing and deleting are switched off for this item.
        imkf.shareable = false;
        imkf.deletable = false;

        ArrayList<KastEvent> imrecord = new ArrayList<KastEvent>();
        imrecord.add(imkf);
        imintent.putExtra("mediaData", imrecord);

        activity.startActivity(imintent);
    }
}
