/*
 * Opens the map screen at the coordinates given to this listener, then sends a receipt of type 5
 * for this form and channel.
 */
package app.kast.ui;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.MapActivity;

class MapClickListener implements View.OnClickListener
{
    final FormFragment owner;
    final String       latitude;
    final String       longitude;

    MapClickListener(FormFragment owner, String latitude, String longitude)
    {
        this.owner     = owner;
        this.latitude  = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(View view)
    {
        // Latitude and longitude stay as the strings passed to the constructor, and activityFrom
        // is set to Message.
        Intent mapActivity = new Intent(owner.getActivity(), MapActivity.class);
        mapActivity.putExtra("activityFrom", "Message");
        mapActivity.putExtra("locationLat", latitude);
        mapActivity.putExtra("locationLong", longitude);
        owner.startActivity(mapActivity);
        // The receipt is sent as soon as startActivity returns, without waiting for the map
        // screen.
        owner.viewUtils.sendReceiptForType(5, owner.kastServerId, owner.channelServerId);
    }
}
