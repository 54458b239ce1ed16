/*
 * Yes-button handler of the verification warning dialog. Through the owning callback, it asks the
 * verification screen to send the authentication confirmation.
 */
package com.lanlatro.ufaconnect.views;

import android.content.DialogInterface;

class PositiveDialogClickListener implements DialogInterface.OnClickListener {

    final VerifyResponseCallback callback;

    PositiveDialogClickListener(final VerifyResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        callback.screen.sendAuthConfirmation();
    }
}
