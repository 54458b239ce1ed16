/*
 * Shows the no-network toast through the app's shared coreManager, using the given activity only
 * to resolve the string resource.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Tells the user that the next page of kasts cannot be loaded without a network.
 */
class WsKastNetworkErrorRunnable implements Runnable {

    final WS_KastActivity activity;

    WsKastNetworkErrorRunnable(WS_KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppContext.instance.coreManager.showToast(activity.getString(R.string.toast_nonw), Toast.LENGTH_SHORT);
    }
}
