/*
 * Opens MapActivity at the latitude and longitude strings captured when the listener was built,
 * marking the launch as coming from a message.
 */
package app.kast.ui;

import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.MapActivity;

class LocationMapClickListener implements View.OnClickListener {
      final String latitude;
    final String longitude;
    final ChatNotifier fragment;
    LocationMapClickListener(ChatNotifier chatNotifier, String s, String s1) {
        this.fragment = chatNotifier;this.latitude=s;this.longitude=s1;
    }
    public void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), MapActivity.class);
        intent.putExtra("activityFrom", "Message");
        intent.putExtra("locationLat", latitude);
        intent.putExtra("locationLong",longitude);

        this.fragment.startActivity(intent);
        // After launching the map it sends a receipt of type 5 for the notifier's kast and channel
        // server ids.
        fragment.viewUtils.sendReceiptForType(5, fragment.kastServerId, fragment.channelServerId);
    }
}
