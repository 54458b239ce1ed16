/*
 * Negative-button handler of the intro form's submit confirmation that only dismisses the dialog,
 * leaving the form unsubmitted.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class DismissDialogListener3 implements DialogInterface.OnClickListener {
    final IntroFormSubmitListener owner;

    DismissDialogListener3(final IntroFormSubmitListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
