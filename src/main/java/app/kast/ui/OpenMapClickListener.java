/*
 * Opens the map screen for one kast's location. The click starts MapActivity with the stored
 * latitude and longitude strings and a "Message" origin, then sends a type-5 receipt for the kast
 * and its channel.
 */
package app.kast.ui;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.MapActivity;

class OpenMapClickListener implements View.OnClickListener {

    final WsKastFragment owner;
    final String lat;
    final String lng;

    OpenMapClickListener(WsKastFragment owner, String lat, String lng) {
        this.owner = owner;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void onClick(View view) {

        Intent mapIntent = new Intent(owner.getActivity(), MapActivity.class);
        mapIntent.putExtra("activityFrom", "Message");
        mapIntent.putExtra("locationLat", lat);
        mapIntent.putExtra("locationLong", lng);
        owner.startActivity(mapIntent);
        owner.device.sendReceiptForType(5, owner.kastId, owner.serverChannelId);
    }
}
