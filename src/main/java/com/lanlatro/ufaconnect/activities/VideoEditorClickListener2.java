/*
 * Send-button handler for the video editor. On API levels above 16 it turns compression on and
 * either starts compressAndPrepare or, when the media is already the compressed file, uploads it;
 * on older levels it uploads only if validateMediaSize passes.
 */
package com.lanlatro.ufaconnect.activities;

import android.os.Build;
import android.view.View;

class VideoEditorClickListener2 implements View.OnClickListener {

    final VideoEditorActivity activity;

    VideoEditorClickListener2(VideoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Build.VERSION.SDK_INT > 16) {
            activity.compressEnabled = true;
            // Equal paths mean the current media is already the compressed output, as after
            // onSuccess in VideoCompressionListener2 set mediaPath to it.
            if (!activity.compressedPath.equals(this.activity.mediaPath)) {
                activity.compressAndPrepare();
                return;
            }

            activity.uploadVideo();
        } else if (this.activity.validateMediaSize()) {
            this.activity.uploadVideo();
        }
    }
}
