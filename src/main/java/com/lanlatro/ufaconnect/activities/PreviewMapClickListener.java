/*
 * Click listener that opens the map screen for a location in a previewed message, passing latitude
 * and longitude as string extras and marking the caller as Message. The intent takes the preview
 * activity's activity field as its context but is started through the preview activity.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;

class PreviewMapClickListener implements View.OnClickListener {

    final String latitude;
    final String longitude;
    final PreviewKastActivity activity;

    PreviewMapClickListener(PreviewKastActivity activity, String latitude, String longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(View view) {
        Intent mapIntent = new Intent(this.activity.activity, MapActivity.class);
        mapIntent.putExtra("activityFrom", "Message");
        mapIntent.putExtra("locationLat", this.latitude);
        mapIntent.putExtra("locationLong", this.longitude);
        this.activity.startActivity(mapIntent);
    }
}
