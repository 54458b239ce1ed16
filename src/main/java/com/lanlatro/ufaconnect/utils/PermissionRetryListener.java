/*
 * Click listener for the rationale dialog's Cancel button. It sends the system permission request
 * again, reading the activity, permission and request code straight from the PermissionHelper it
 * was built with.
 */
package com.lanlatro.ufaconnect.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

//requests the permission again when the rationale dialog is cancelled
class PermissionRetryListener implements DialogInterface.OnClickListener{

    final AlertDialog.Builder dialog;
    final PermissionHelper helper;

    PermissionRetryListener(PermissionHelper helper, AlertDialog.Builder dialog)
    {
        this.helper=helper;
        this.dialog=dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.create().dismiss();
        ActivityCompat.requestPermissions(helper.activity,new String[]{helper.permission},helper.requestCode);
    }
}
