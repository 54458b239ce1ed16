/*
 * Finishes the map dialog activity when its dialog is cancelled, for example with the back key.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

class MapDialogCancelListener implements DialogInterface.OnCancelListener {
    final MapDialogActivity activity;

    MapDialogCancelListener(MapDialogActivity mapDialogActivity) {
        this.activity = mapDialogActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
