/*
 * Builds a single media record that points at the stored profile photo and starts the full-screen
 * viewer with it in the "mediaData" extra.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.util.ArrayList;

import app.feed.KastEvent;
import app.feed.MediaItem2;

/**
 * Opens the user's profile photo full screen from the settings profile, as a single-item media
 * list.
 */
class ImagePlayerClickListener implements View.OnClickListener {
    final SettingProfileEditListener owner;

    ImagePlayerClickListener(SettingProfileEditListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The activity is reached through the owning listener's field each time, not kept here.
        SettingProfileActivity activity = owner.activity;
        Intent imintent = new Intent(activity, FullScreenImageAMainActivity.class);

        MediaItem2 imkf = new MediaItem2();
        imkf.id = 0;
        imkf.ownerId = AppContext.instance.coreManager.userId;
        imkf.kind = 1;
        imkf.position = 0;
        // The record is marked with downloadState 2 and a local filePath, so the viewer is handed
        // a file path rather than a remote location.
        imkf.downloadState = 2;
        // The same fixed path that the upload handler saves the photo to.
        imkf.filePath = activity.getFilesDir().toString() + "/LK/profile/pphoto.jpeg";
        // The preview is the same file as the full image.
        imkf.previewPath = imkf.filePath;
        imkf.timestamp = 0;
        imkf.shareable = false;
        // Sharing and deleting are switched off for this record.
        imkf.deletable = false;

        ArrayList<KastEvent> imrecord = new ArrayList<KastEvent>();
        imrecord.add(imkf);
        // The list goes in as a Serializable extra, so the viewer gets a list of KastEvent even
        // though it holds only one item.
        imintent.putExtra("mediaData", imrecord);

        activity.startActivity(imintent);
    }
}
