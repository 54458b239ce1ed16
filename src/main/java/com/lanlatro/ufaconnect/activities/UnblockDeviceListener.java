package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * "OK" button of the multiple-device block warning: the stored block is cleared and the screen
 * closes. The block erased only the user's content (AppDatabase.clearUserData), the device stays
 * registered and set up, so the next start opens home instead of the warning.
 */
class UnblockDeviceListener implements DialogInterface.OnClickListener {
    final PendingActivity pendingActivity;

    UnblockDeviceListener(PendingActivity pendingActivity) {
        this.pendingActivity = pendingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppContext.prefs.edit().remove("device_blocked").remove("block_info").apply();
        dialog.dismiss();
        pendingActivity.finish();
    }
}
