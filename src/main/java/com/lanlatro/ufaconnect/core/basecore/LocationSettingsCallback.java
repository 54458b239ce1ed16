/*
 * Reacts to a Play services location settings check by opening the system location screen when a
 * change is required; owner supplies only the Context to start it from.
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Answer to the location settings check of requestLocationSettings. The session holds no
 * activity to show the resolution dialog in, so when the settings need changing the system
 * location settings screen is opened instead.
 */
class LocationSettingsCallback implements ResultCallback<LocationSettingsResult> {
    final ViewUtils owner;

    LocationSettingsCallback(ViewUtils owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        Status status = result.getStatus();
        // Only RESOLUTION_REQUIRED acts; a success, or a settings change that can't be made, does
        // nothing.
        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Needed when owner.context is not an activity, since Android refuses to start an
            // activity from such a context without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            owner.context.startActivity(intent);
        }
    }
}
