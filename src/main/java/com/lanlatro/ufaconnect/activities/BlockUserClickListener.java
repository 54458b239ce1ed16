package com.lanlatro.ufaconnect.activities;

import android.support.v7.app.l;
import android.view.View;

import com.lanlatro.ufaconnect.R;

/**
 * Asks the user to confirm before blocking a user in the chat.
 */
class BlockUserClickListener implements View.OnClickListener {
    final KastChatActivity activity;
    BlockUserClickListener(KastChatActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onClick(View v) {
        l.a_2 builder = new l.a_2(activity.self, R.style.MyAlertDialogStyle);
        builder.b("Block User?");
        builder.a("Are you sure you want to block the user ");
        builder.a("Cancel", null);
        // Only the Ok button runs the block. Cancel has no listener.
        builder.c("Ok", new BlockUserConfirmListener(this));
        builder.c();
    }
}
