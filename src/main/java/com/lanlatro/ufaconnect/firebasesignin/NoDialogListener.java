/*
 * Handles the No button of the duplicate-number warning. It flips the screen back to registration,
 * resyncs the toolbar controls and unlocks the register button.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.content.DialogInterface;

class NoDialogListener implements DialogInterface.OnClickListener {
    final VerificationCallback handler;

    NoDialogListener(VerificationCallback handler)
    {
        this.handler = handler;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        handler.verification.viewSwitcher.showNext();
        handler.verification.updateViewVisibility();
        handler.verification.registerSubmit.setEnabled(true);


    }
}
