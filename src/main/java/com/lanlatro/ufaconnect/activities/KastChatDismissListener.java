/*
 * Dialog button listener that closes its dialog when a button is clicked. The button index passed
 * in makes no difference.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class KastChatDismissListener implements DialogInterface.OnClickListener {

    final KastChatActivity chatActivity;

    KastChatDismissListener(KastChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
