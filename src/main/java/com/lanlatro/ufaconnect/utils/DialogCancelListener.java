/*
 * Dialog button listener that, for any dialog or button, calls openAppSettings on the
 * PermissionHelper passed to its constructor.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final PermissionHelper owner;
    DialogCancelListener(PermissionHelper helper)
    {
        owner = helper;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.openAppSettings();
    }
}
