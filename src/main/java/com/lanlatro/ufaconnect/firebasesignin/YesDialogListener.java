/*
 * Handles the Yes button of the duplicate-number warning. It only clears the shared mobileNoExists
 * flag and leaves the code-entry view in place.
 */
package com.lanlatro.ufaconnect.firebasesignin;

import android.content.DialogInterface;

class YesDialogListener implements DialogInterface.OnClickListener
{
    final VerificationCallback handler;

    YesDialogListener(VerificationCallback handler)
    {
        this.handler = handler;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        FirebaseMobileVerification.mobileNoExists = false;
    }
}
