/*
 * Click handler for attaching a gallery image: it starts the image pick on the chat screen, then
 * hides the media popup, in that order.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * Picks an image from the gallery to attach, then closes the media popup.
 */
class KastChatEndListener implements View.OnClickListener {

    final KastChatActivity activity;

    KastChatEndListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pickImageFromGallery();
        activity.hideMediaPopup();
    }
}
