/*
 * Click listener that opens the camera on the comments screen when checkPermission with code 105
 * returns true.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastCommentsSendClickListener implements View.OnClickListener {

    final KastCommentsActivity activity;

    KastCommentsSendClickListener(KastCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.checkPermission(105)) {
            this.activity.openCamera();
        }
        // Runs on every click, so the media panel closes whether or not permission was granted.
        this.activity.hideMediaPanel();
    }
}
