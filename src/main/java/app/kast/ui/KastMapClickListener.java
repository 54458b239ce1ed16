package app.kast.ui;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.MapActivity;

/**
 * Shows the kast's location on the map, then sends the location receipt (type 5) for this kast.
 */
class KastMapClickListener implements View.OnClickListener {

    final FormFragment owner;
    final String latitude;
    final String longitude;

    KastMapClickListener(FormFragment owner, String latitude, String longitude) {
        this.owner = owner;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(View view) {
        Intent mapIntent = new Intent(owner.getActivity(), MapActivity.class);
        mapIntent.putExtra("activityFrom", "Message");
        mapIntent.putExtra("locationLat", latitude);
        mapIntent.putExtra("locationLong", longitude);
        owner.startActivity(mapIntent);
        owner.viewUtils.sendReceiptForType(5, owner.kastServerId, owner.channelServerId);
    }
}
