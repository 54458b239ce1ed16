/*
 * Click handler that, for any click on any view it is attached to, calls the audio editor
 * activity's handleResponse with a null JSON object.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import org.json.JSONObject;

class AudioEditorClickListener implements View.OnClickListener {
    final AudioEditorActivity activity;

    AudioEditorClickListener(AudioEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleResponse((JSONObject) null);
    }
}
