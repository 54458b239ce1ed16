package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener {
    final KastChatDeleteClickListener owner;

    ReloadClickListener(KastChatDeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // "Delete for me": the selected messages go from this device, whichever button index was used.
        owner.activity.deleteThreadMedia();
    }
}
