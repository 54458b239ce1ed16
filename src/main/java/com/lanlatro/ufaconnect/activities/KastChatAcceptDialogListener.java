/*
 * Click handler for the accept control of a pending private chat. It opens a confirmation alert on
 * activity.self; Cancel has no listener and just closes it, while Ok runs
 * AcceptChatConfirmListener, which reaches the chat activity through this object's activity field.
 */
package com.lanlatro.ufaconnect.activities;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanlatro.ufaconnect.R;

class KastChatAcceptDialogListener implements View.OnClickListener {
    final KastChatActivity activity;

    KastChatAcceptDialogListener(final KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.self, R.style.MyAlertDialogStyle);
        builder.setTitle("Accept Private Chat?");
        builder.setMessage("Are you sure you want to Accept ");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new AcceptChatConfirmListener(this));
        builder.show();
    }
}
