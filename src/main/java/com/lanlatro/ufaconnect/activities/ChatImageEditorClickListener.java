/*
 * Click handler that closes the image editor by calling the activity's finishWithResult with
 * false; the clicked view is ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class ChatImageEditorClickListener implements View.OnClickListener {
    final ChatImageEditorActivity activity;

    ChatImageEditorClickListener(ChatImageEditorActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onClick(View unused) {
        this.activity.finishWithResult(false);
    }
}
