package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * "SKIP" button of the launcher's upgrade prompt: leaves the prompt and the launcher and goes on
 * to the next screen without upgrading.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {
    final Flashscreen owner;

    ExitDialogListener(Flashscreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppContext.instance.coreManager.isAuditPending();
        owner.finish();
    }
}
