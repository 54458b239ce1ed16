/*
 * Fades out the KastActivity's edit frame view, through the activity's own fadeOutView, whenever
 * this runnable runs.
 */
package com.lanlatro.ufaconnect.activities;

import com.lanlatro.ufaconnect.R;

class EditFrameRunnable implements Runnable {

    final KastActivity activity;

    EditFrameRunnable(KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fadeOutView(activity.findViewById(R.id.a_kast_editframe));
    }
}
