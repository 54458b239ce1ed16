/*
 * Delayed task that completes a spaced-out list refresh: it clears the badge, stamps
 * lastUpdateTime for the next delay and reloads the list, then notifies the listener.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class ShowUnreadIconTask implements Runnable {
    final UnreadBadgeReceiver host;

    ShowUnreadIconTask(UnreadBadgeReceiver host) {
        this.host = host;
    }

    @Override
    public void run() {
        AppContext.instance.unreadBadge = 0;
        this.host.fragment.lastUpdateTime = System.currentTimeMillis();
        this.host.fragment.reloadList();
        this.host.fragment.lastRefreshTime = 0;
        this.host.fragment.listener.onResult("SUBSCRIBEDCHANNELFRG.SHOW_HIDE_UNREADICON", null);
        // Clearing handler lets UnreadBadgeReceiver schedule the next refresh.
        this.host.fragment.handler = null;
    }
}
