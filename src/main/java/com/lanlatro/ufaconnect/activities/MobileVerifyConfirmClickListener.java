package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

import app.dialogs.MobileVerificationDialog;

/**
 * Synthesized listener for confirm click.
 */
class MobileVerifyConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * Owner activity.
     */
    private final MobileVerificationCallback owner;

    /**
     * Creates a listener tied to the verification callback.
     *
     * @param callbackOwner verification callback
     */
    MobileVerifyConfirmClickListener(final MobileVerificationCallback callbackOwner) {
        owner = callbackOwner;
    }

    /**
     * Clears the static in-progress flag before the dialog opens, so a new verification can start.
     * The dialog gets the activity's name fields, country code and the trimmed mobile number as
     * they are at click time.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {

        // reset verification flag
        MobileVerificaionActivity.verificationInProgress = false;

        // show dialog
        new MobileVerificationDialog(owner.activity.fullName, owner.activity.firstName, owner.activity.lastName, owner.activity.countryCode, owner.activity.mobileField.getText().toString().trim(), owner.activity).show(owner.activity);
    }
}
