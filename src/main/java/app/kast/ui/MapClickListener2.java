/*
 * Click handler that opens MapActivity at the latitude and longitude strings captured at
 * construction. It then sends a type 5 receipt for the chat fragment's kast and channel.
 */
package app.kast.ui;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.MapActivity;

class MapClickListener2 implements View.OnClickListener {
    final ChatFragment owner;
    final String latitude;
    final String longitude;

    MapClickListener2(ChatFragment parent, String lat, String lng) {
        owner = parent;
        latitude = lat;
        longitude = lng;
    }

    @Override
    public void onClick(View target) {
        Intent mapIntent = new Intent(owner.getActivity(), MapActivity.class);
        mapIntent.putExtra("activityFrom", "Message");
        mapIntent.putExtra("locationLat", latitude);
        mapIntent.putExtra("locationLong", longitude);
        owner.startActivity(mapIntent);
        // Sent after startActivity on every click, using the ids the fragment holds at click time
        // rather than at construction.
        owner.viewUtils.sendReceiptForType(5, owner.kastServerId, owner.channelServerId);
    }
}
