/*
 * Asks the user to confirm blocking the chat partner; the dialog's Ok button hands off to
 * BlockUserConfirmListener, which reaches the activity through this listener's field.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanlatro.ufaconnect.R;

class BlockUserClickListener implements View.OnClickListener {
    final KastChatActivity activity;
    BlockUserClickListener(KastChatActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onClick(View v) {
        // Uses activity.self as the dialog context. A null Cancel listener means Cancel only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.self, R.style.MyAlertDialogStyle);
        builder.setTitle("Block User?");
        builder.setMessage("Are you sure you want to block the user ");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new BlockUserConfirmListener(this));
        builder.show();
    }
}
