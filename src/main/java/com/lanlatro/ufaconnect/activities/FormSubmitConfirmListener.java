/*
 * Confirm button of the intro-form submit dialog; it runs the form's validations with the flags
 * true and false.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class FormSubmitConfirmListener implements DialogInterface.OnClickListener {
    final IntroFormSubmitListener listener;
    FormSubmitConfirmListener(IntroFormSubmitListener listener) {
        this.listener    = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.formView.submitValidations(true,false);

    }
}
