/*
 * Send-button handler that uploads the editor's media only after validateMedia returns true; on a
 * failed check nothing is sent.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class ChatPdfSendListener implements View.OnClickListener {
    final ChatPDFEditorActivity activity;

    ChatPdfSendListener(final ChatPDFEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.validateMedia()) {
            activity.sendMedia();
        }
    }
}
