/*
 * Lets the back key close the profile activity's progress dialog, reached through the
 * ProfileProgressRunnable passed in.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyDismissListener implements DialogInterface.OnKeyListener {
    final ProfileProgressRunnable dialogHolder;

    DialogKeyDismissListener(ProfileProgressRunnable holder) {
        dialogHolder = holder;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes back; other keys return false and keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogHolder.activity.progressDialog.dismiss();
            return true;
        }
        return false;
    }
}
