/*
 * Broadcast receiver for the channel list: on any broadcast it sets the app-wide unreadBadge to
 * zero, then asks the fragment to reload its list.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class HomeResetReceiver extends BroadcastReceiver {
    final ChannelListFragment fragment;

    HomeResetReceiver(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppContext.instance.unreadBadge = 0;
        this.fragment.reloadList();
    }
}
