/*
 * Receiver for location results that serves two kinds of waiting request on the chat notifier. For
 * a pending form location, it stores the coordinates on the notifier and runs form validation. For
 * a pending send, it posts the coordinates for the saved channel and form. In both cases the
 * notifier stops unless location tracking is on, and the pending flag is cleared so later
 * broadcasts skip that branch.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class LocationReceiver2 extends BroadcastReceiver {
    final ChatNotifier owner;

    LocationReceiver2(ChatNotifier notifier) {
        owner = notifier;

    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (AppContext.instance.locationPending) {
            owner.locationLat = intent.getStringExtra("latitude");
            owner.locationLng = intent.getStringExtra("longitude");
            owner.formView.submitValidations(true, (new MessageSender(AppContext.instance)).isFormSubmitted(owner.formName, owner.formServerId, owner.userId));
            if (!(new MessageSender(ctx)).isLocationTrackingEnabled()) {
                AppContext.instance.stopNotifier();
            }
            AppContext.instance.locationPending = false;
        }

        if (owner.pendingLocation) {
            owner.sendLocation(owner.pendingChannelId, owner.pendingFormId, intent.getStringExtra("latitude"), intent.getStringExtra("longitude"));
            if (!(new MessageSender(ctx)).isLocationTrackingEnabled()) {
                AppContext.instance.stopNotifier();
            }
            owner.pendingLocation = false;
        }

    }
}
