/*
 * Dialog key listener that hands the back key to the directory activity's onBackPressed instead of
 * letting the dialog handle it.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DirectoryKeyListener implements DialogInterface.OnKeyListener {
    final DirectoryNewActivity directoryActivity;

    DirectoryKeyListener(DirectoryNewActivity directoryActivity) {
        this.directoryActivity = directoryActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both the down and up events are consumed, but onBackPressed runs only on up, so one
            // press triggers it once; other keys return false and keep their default handling.
            if (event.getAction() == KeyEvent.ACTION_UP) directoryActivity.onBackPressed();
            return true;
        }
        return false;
    }
}
