/*
 * Click handler for attaching a document: it launches the document picker on the chat screen, then
 * hides the media popup, in that order.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Opens the document browser to attach a document, then closes the media popup.
 */
class KastChatStopListener implements View.OnClickListener {

    final KastChatActivity activity;

    KastChatStopListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.launchDocumentPicker();
        activity.hideMediaPopup();
    }
}
