/*
 * Click handler that ends audio editing by calling finishEditing with false; the editor activity
 * decides what that flag selects.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class ChatAudioEditorSaveListener implements View.OnClickListener {
    final ChatAudioEditorActivity activity;

    ChatAudioEditorSaveListener(ChatAudioEditorActivity chatAudioEditorActivity) {
        this.activity = chatAudioEditorActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finishEditing(false);
    }
}
