/*
 * Click handler that saves the audio edits only when the editor's canSave check passes; otherwise
 * the click does nothing.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class ChatAudioEditorClickListener implements View.OnClickListener {
    final ChatAudioEditorActivity activity;

    ChatAudioEditorClickListener(ChatAudioEditorActivity chatAudioEditorActivity) {
        this.activity = chatAudioEditorActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.canSave()) {
            this.activity.saveEdits();
        }
    }
}
