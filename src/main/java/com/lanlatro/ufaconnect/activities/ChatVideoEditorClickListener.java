/*
 * Handles the click that sends an edited chat video. On API levels above 16 it marks the video as
 * compressed, and it compresses before sending unless the compressed path already equals the
 * source path. Older devices skip compression and send the original file only if validateMedia
 * passes.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class ChatVideoEditorClickListener implements View.OnClickListener {
    final ChatVideoEditorActivity activity;

    ChatVideoEditorClickListener(ChatVideoEditorActivity chatVideoEditorActivity) {
        activity = chatVideoEditorActivity;
    }

    @Override
    public void onClick(View view) {
        if (android.os.Build.VERSION.SDK_INT > 16) {
            activity.isCompressed = true;
            if (!activity.compressedPath.equals(activity.mediaPath)) {
                activity.compressAndSend();
            } else {
                activity.compressedPath = activity.mediaPath;
                activity.sendVideo();
            }
        } else if (activity.validateMedia()) {
            activity.compressedPath = activity.mediaPath;
            activity.sendVideo();
        }

    }
}
