/*
 * Handles a dialog button press by dismissing the dialog that sent it, whichever button was
 * pressed.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class CabinetDialogDismissListener implements DialogInterface.OnClickListener {
    final CabinetExpandableListView view;

    CabinetDialogDismissListener(CabinetExpandableListView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
