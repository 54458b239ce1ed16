package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class LocationReceiver extends BroadcastReceiver {
    final ChatFragment owner;

    LocationReceiver(ChatFragment owner) {
        this.owner = owner;
    }

    public void onReceive(Context context, Intent intent) {
        // Handles only the first fix after a request; the flag then drops later updates.
        if (this.owner.awaitingLocation) {
            this.owner.updateLocation(this.owner.locationKastId,
                    this.owner.locationChannelId, intent.getStringExtra("latitude"), intent.getStringExtra("longitude"));
            // Location updates stop unless tracking is on (isOnline reads the tracking setting), and
            // the flag is cleared either way.
            if (!new MessageSender(context).isOnline()) {
                AppContext.instance.stopNotifier();
            }

            this.owner.awaitingLocation = false;
        }

    }
}
