/*
 * Key listener for the comments screen's wait dialog. A back key press dismisses progressDialog
 * and is consumed. Every other key returns false, so the dialog handles it as usual.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Lets the back key close the comments screen's wait dialog, which cannot be cancelled otherwise.
 */
class KastCommentsKeyListener implements DialogInterface.OnKeyListener {
    final KastCommentsActivity activity;

    KastCommentsKeyListener(KastCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.activity.progressDialog.dismiss();
            return true;
        }
        return false;
    }
}
