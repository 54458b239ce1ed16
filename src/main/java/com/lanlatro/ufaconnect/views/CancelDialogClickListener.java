/*
 * Negative button handler for the decline reason dialog; it does nothing, so the dialog just
 * closes and no decline is sent.
 */
package com.lanlatro.ufaconnect.views;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final DeclineClickListener owner;

    CancelDialogClickListener(DeclineClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
