/*
 * Google API client connection callbacks whose connected and suspended handlers do nothing, so
 * state changes trigger no action here.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

class ConnectionCallbacksListener implements GoogleApiClient.ConnectionCallbacks {

    final ViewUtils owner;

    ConnectionCallbacksListener(ViewUtils viewUtil) {
        owner = viewUtil;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int result) {

    }
}
