/*
 * Broadcast receiver that calls refresh on the directory activity it was built with whenever a
 * broadcast it is registered for arrives. The intent's contents are ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DirectoryRefreshReceiver extends BroadcastReceiver {

    final DirectoryActivity directoryActivity;

    DirectoryRefreshReceiver(DirectoryActivity directoryActivity) {
        this.directoryActivity = directoryActivity;
    }

    /** Receive the broadcast intent and refresh the UI. **/
    @Override
    public void onReceive(Context context, Intent intent) {
        directoryActivity.refresh();
    }
}
