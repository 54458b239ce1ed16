/*
 * A Google API client failure listener that only logs the ConnectionResult error code at verbose
 * level; it attempts no resolution or retry.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

class ConnectionFailureListener implements GoogleApiClient.OnConnectionFailedListener {

    final ViewUtils owner;

    ConnectionFailureListener(ViewUtils viewUtil) {
        owner = viewUtil;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Concatenating with "" turns the int error code into the String that Log.v requires.
        Log.v("Location error ", "" + result.getErrorCode());
    }
}
