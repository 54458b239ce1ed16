/*
 * Dismisses the profile-submit confirmation when its No button is pressed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final ProfileSubmitClickListener2 listener;
    DialogDismissListener(ProfileSubmitClickListener2 listener) {
        this.listener    = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
