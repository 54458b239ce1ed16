/*
 * Handles the confirm button of the email verification dialog. It marks the owner confirmed, then
 * sends the verification; which button was pressed is not checked.
 */
package com.lanlatro.ufaconnect.views;

import android.content.DialogInterface;

class EmailDialogClickListener implements DialogInterface.OnClickListener {
    final EmailVerificationView owner;

    EmailDialogClickListener(EmailVerificationView emailVerificationView) {
        owner = emailVerificationView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.confirmed = true;
        owner.sendVerification();
    }
}
