/*
 * Builds an ACTION_VIEW intent from coreManager.urlAppUpgrade, so the system picks the app that
 * handles the address. If no app can handle it, startActivity throws ActivityNotFoundException and
 * finish is not reached.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * "Upgrade" button of the launcher's upgrade prompt: opens the upgrade address that the server
 * gave and closes the launcher.
 */
class OpenUrlDialogListener implements DialogInterface.OnClickListener {
    final Flashscreen owner;

    OpenUrlDialogListener(Flashscreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppContext.instance.coreManager.urlAppUpgrade));
        owner.startActivity(intent);
        owner.finish();
    }
}
