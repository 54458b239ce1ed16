/*
 * Click listener that opens the image picker on the comments screen, but only when checkPermission
 * with request code 103 returns true.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastCommentsClickListener3 implements View.OnClickListener {

    final KastCommentsActivity activity;

    KastCommentsClickListener3(KastCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.checkPermission(103)) {
            this.activity.pickImage();
        }
    }
}
