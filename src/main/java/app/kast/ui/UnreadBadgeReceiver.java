/*
 * Broadcast receiver that either closes the activity on a delete request of type 3, or schedules
 * at most one pending ShowUnreadIconTask so refreshes run at least 3000 ms apart.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class UnreadBadgeReceiver extends BroadcastReceiver {
    final ChannelListFragment fragment;

    UnreadBadgeReceiver(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // type defaults to 1, so a delete request without it takes the refresh path.
        if ("DELETE_REQUEST".equals(intent.getAction()) && intent.getIntExtra("type", 1) == 3) {
            AppContext.instance.initCore();
            this.fragment.getActivity().finish();
        } else if (this.fragment.handler == null) {
            this.fragment.handler = new Handler();
            if (this.fragment.lastRefreshTime == 0) {
                if (this.fragment.lastUpdateTime != 0) {
                    if (System.currentTimeMillis() - this.fragment.lastUpdateTime < 3000) {
                        // The delay fills the rest of the 3000 ms window: an update 1200 ms ago
                        // gives 1800 ms, and otherwise the delay stays 0 and the task runs at
                        // once.
                        this.fragment.lastRefreshTime = 3000 - (System.currentTimeMillis() - this.fragment.lastUpdateTime);
                    }
                }
                this.fragment.handler.postDelayed(new ShowUnreadIconTask(this), this.fragment.lastRefreshTime);
            }
        }
    }
}
