/*
 * Dialog button listener that only dismisses the dialog; the setting-list owner it keeps is not
 * used by the click.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final SettingListItemClickListener dialogOwner;

    DismissDialogClickListener(SettingListItemClickListener dialogOwner) {
        this.dialogOwner = dialogOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
