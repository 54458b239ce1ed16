/*
 * Key listener for the compose progress dialog that lets the back key dismiss it.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final ComposeMessageProgressRunnable owner;

    DialogKeyListener(ComposeMessageProgressRunnable composeMessageProgressRunnable) {
        this.owner = composeMessageProgressRunnable;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // 4 is KeyEvent.KEYCODE_BACK. Other keys return false so the dialog handles them as usual,
        // while back is consumed by returning true.
        if (i != 4) {
            return false;
        }
        this.owner.owner.progressDialog.dismiss();
        return true;
    }
}
