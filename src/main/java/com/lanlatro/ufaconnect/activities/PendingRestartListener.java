/*
 * Dialog button listener that restarts the whole app. It resets the session, starts the launch
 * activity in a fresh task, then ends the process.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class PendingRestartListener implements DialogInterface.OnClickListener {

    final PendingActivity pendingActivity;

    PendingRestartListener(PendingActivity pendingActivity) {
        this.pendingActivity = pendingActivity;
    }

    /**
     * Restart the app.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppContext.instance.resetSession();

        // makeRestartActivityTask clears the existing task, so the launch activity becomes the new
        // task's root.
        Intent intent = Intent.makeRestartActivityTask(AppContext.instance.getPackageManager()
                .getLaunchIntentForPackage(AppContext.instance.getPackageName()).getComponent());
        AppContext.instance.startActivity(intent);
        // Exiting the process after starting the new task drops all in-memory state, so the app
        // comes back from a clean start.
        System.exit(0);		//kill everything and start again
    }
}
