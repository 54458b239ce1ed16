/*
 * Sends the Back key on a dialog to the cabinet list view's own onBackPressed, so the dialog does
 * not handle Back itself.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CabinetBackKeyListener2 implements DialogInterface.OnKeyListener {
    final CabinetExpandableListView view;

    CabinetBackKeyListener2(CabinetExpandableListView view) {
        this.view = view;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed on both DOWN and UP, but only UP calls onBackPressed, so one press
            // triggers it once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                view.onBackPressed();
            }
            return true;
        }

        return false;
    }
}
