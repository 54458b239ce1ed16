/*
 * Handles the OK button of the dialog shown after a kast upload, reaching the composer only
 * through the upload callback it is built with. The composing screen is finished before the home
 * screen is started.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK on the "kast sent" dialog closes the composer and returns to the channel list.
 */
class ComposeDialogOkListener implements DialogInterface.OnClickListener {

    final ComposeKastUploadCallback owner;

    ComposeDialogOkListener(ComposeKastUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.currentActivity.finish();
        Intent intent = new Intent(owner.activity.currentActivity, HomeActivity.class);
        intent.putExtra("FragmentToPlace", "SubscribedChannel");
        // CLEAR_TOP removes activities stacked above an existing HomeActivity, so Back from the
        // channel list cannot return to the finished composer.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        owner.activity.startActivity(intent);
    }
}
