/*
 * Click handler that keeps the chat screen it was built with and, on every click, calls its
 * hideMediaPopup and nothing else.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

/**
 * A tap in the message box closes the media popup.
 */
class KastChatDismissListener2 implements View.OnClickListener {

    final KastChatActivity activity;

    KastChatDismissListener2(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideMediaPopup();
    }
}
