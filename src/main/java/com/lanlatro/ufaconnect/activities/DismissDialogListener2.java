/*
 * Dialog button handler for HomeActivity that only dismisses the dialog. The button index and the
 * stored activity are not used.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {

    final HomeActivity activity;

    DismissDialogListener2(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
