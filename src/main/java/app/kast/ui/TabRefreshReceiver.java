/*
 * Schedules a debounced refresh of the form gallery when a relevant broadcast arrives. It uses the
 * fragment's handler field as a flag so that a new refresh is scheduled only while no handler is
 * set. It keeps refreshes at least 3 seconds after the last one and leaves the work to
 * RefreshRunnable, which resets that state.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanlatro.ufaconnect.core.MessageSender;

class TabRefreshReceiver extends BroadcastReceiver {
    final FormGalleryFragment owner;

    TabRefreshReceiver(FormGalleryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long currentChannelId = intent.getLongExtra("serverchannelid", 0L);
        int channelType = new MessageSender(context).getChannelType(currentChannelId);

        // Broadcasts for channel type 3 pass whatever their action. Broadcasts for other channels
        // pass only for delete requests and profile form changes.
        if (channelType != 3 &&
                !intent.getAction().equals("DELETE_REQUEST") &&
                !intent.getAction().equals("LKAPP.PROFILE.FORM.CHANGE")) {
            return;
        }

        String updateAction = intent.getAction();
        int actionType;
        switch (updateAction) {
            case "NewMsg":
                actionType = 2;
                break;
            case "DELETE_REQUEST":
                actionType = 3;
                break;
            case "DIR_ADV_PROP":
                actionType = 0;
                break;
            case "LKAPP.PROFILE.FORM.CHANGE":
                actionType = 1;
                break;
            default:
                actionType = -1;
                break;
        }

        // Only the four listed actions lead to a refresh; any other action maps to -1.
        boolean shouldUpdate = (actionType == 0 || actionType == 1 || actionType == 2 || actionType == 3);
        if (shouldUpdate && owner.handler == null) {
            owner.handler = new Handler();

            if (owner.lastRetryTime == 0) {
                // Keep refreshes at least 3 seconds apart
                if (owner.lastSyncTime != 0) {
                    long timeElapsed = System.currentTimeMillis() - owner.lastSyncTime;
                    if (timeElapsed < 3000) {
                        // For example, a sync 1000 ms ago gives a delay of 2000 ms. A sync 5000 ms
                        // ago leaves the delay at 0, so the refresh runs at once.
                        owner.lastRetryTime = 3000 - timeElapsed;
                    }
                }
                owner.handler.postDelayed(new RefreshRunnable(this), owner.lastRetryTime);
            }
        }
    }
}
