/*
 * Negative-button handler for the verification warning dialog: it does nothing, so the dialog
 * closes without sending any confirmation.
 */
package com.lanlatro.ufaconnect.views;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    final VerifyResponseCallback callback;

    NoOpDialogClickListener(final VerifyResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
