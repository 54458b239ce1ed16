/*
 * Handles a click by starting the activity's video pick and then hiding its media panel, in that
 * order.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class KastCommentsClickListener2 implements View.OnClickListener {
    final KastCommentsActivity activity;

    KastCommentsClickListener2(KastCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.pickVideo();
        this.activity.hideMediaPanel();
    }
}
