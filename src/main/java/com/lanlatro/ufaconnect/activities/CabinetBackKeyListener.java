/*
 * Dialog key listener that turns the Back key into the cabinet activity's own back handling.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CabinetBackKeyListener implements DialogInterface.OnKeyListener {

    final CabinetListActivity cabinetActivity;

    CabinetBackKeyListener(CabinetListActivity cabinetActivity) {
        this.cabinetActivity = cabinetActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back runs once, on key release. Returning true for both the down and up events
            // consumes the key, so the dialog never applies its own Back behaviour.
            if (event.getAction() == KeyEvent.ACTION_UP) cabinetActivity.onBackPressed();
            return true;
        }

        return false;
    }
}
