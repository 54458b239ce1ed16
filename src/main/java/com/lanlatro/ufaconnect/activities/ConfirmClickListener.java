/*
 * Dialog button listener that, for any button it is attached to, asks the kast chat activity
 * reached through its owner to send the message deletion.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final KastChatDeleteClickListener owner;

    ConfirmClickListener(KastChatDeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.sendMessageDeletion();
    }
}
