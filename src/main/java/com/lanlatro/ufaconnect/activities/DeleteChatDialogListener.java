/*
 * Confirms chat deletion: shows a non-cancelable "Deleting.." dialog and hands the deletion to a
 * background thread.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class DeleteChatDialogListener implements DialogInterface.OnClickListener {
    final KastChatActivity owner;
    DeleteChatDialogListener(KastChatActivity o) {
        owner = o;
    }

        @Override
        public void onClick(DialogInterface dlg, int id) {
            final ProgressDialog dialog = new ProgressDialog(owner);
            dialog.setCancelable(false);
            dialog.setMessage("Deleting..");
            dialog.show();
            // The dialog goes to the task so it can be closed once the work ends; the thread keeps
            // file and database work off the UI thread.
            new Thread(new DeleteChatMessagesTask(this, dialog)).start();
        }
    }
