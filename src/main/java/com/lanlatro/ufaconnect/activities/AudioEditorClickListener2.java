/*
 * Saves the edited audio when its view is clicked, but only after the activity's permission check
 * passes; otherwise the click does nothing.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class AudioEditorClickListener2 implements View.OnClickListener {

    final AudioEditorActivity activity;
    AudioEditorClickListener2(AudioEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.checkPermission()) {
            activity.saveAudio();
        }
    }
}
