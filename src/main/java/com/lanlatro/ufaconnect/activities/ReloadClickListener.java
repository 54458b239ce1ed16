package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener {
    final KastChatDeleteClickListener owner;

    ReloadClickListener(KastChatDeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reloads the activity's content from the dialog button, whichever button index was used.
        owner.activity.reload();
    }
}
