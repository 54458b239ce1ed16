/*
 * Broadcast receiver that schedules at most one pending adapter reset on the owning
 * ChannelListFragment2 through a Handler. ResetTimerRunnable clears that handler when it finishes,
 * which lets a later broadcast schedule again.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

class DelayedResetReceiver extends BroadcastReceiver {
    final ChannelListFragment2 owner;

    DelayedResetReceiver(ChannelListFragment2 host) {
        owner = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A non-null handler means a reset is already pending, so further broadcasts are ignored.
        if (owner.handler == null) {
            owner.handler = new Handler();
            if (owner.lastLoadTime == 0) {
                if (owner.lastNotifyTime != 0) {
                    if (System.currentTimeMillis() - owner.lastNotifyTime < 3000) {
                        // The delay is the rest of a 3000 ms window after the last notify:
                        // notified 1200 ms ago gives 1800 ms. After 3000 ms or more, lastLoadTime
                        // stays 0 and the reset posts at once.
                        owner.lastLoadTime = 3000 - (System.currentTimeMillis() - owner.lastNotifyTime);
                    }
                }

                owner.handler.postDelayed(new ResetTimerRunnable(this), owner.lastLoadTime);
            }
        }
    }
}
