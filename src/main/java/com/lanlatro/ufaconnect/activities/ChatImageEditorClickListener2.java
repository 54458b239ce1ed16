/*
 * Sends the edited chat image when the view is clicked.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class ChatImageEditorClickListener2 implements View.OnClickListener {
    final ChatImageEditorActivity activity;
    ChatImageEditorClickListener2(ChatImageEditorActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendImage();
    }
}
