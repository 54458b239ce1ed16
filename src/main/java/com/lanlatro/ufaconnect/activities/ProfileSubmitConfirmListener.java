/*
 * Yes button of the profile-submit dialog; it runs the profile form's validations with both flags
 * set to true.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class ProfileSubmitConfirmListener implements DialogInterface.OnClickListener {
    final ProfileSubmitClickListener2 listener;
    ProfileSubmitConfirmListener(ProfileSubmitClickListener2 listener) {
        this.listener    = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.profileForm.submitValidations(true,true);
    }
}
