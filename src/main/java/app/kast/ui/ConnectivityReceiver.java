/*
 * Broadcast receiver that rebuilds the owning fragment's thread list on every broadcast it gets,
 * without reading the intent's action or extras.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {

    final ChatThreadListFragment owner;

    ConnectivityReceiver(ChatThreadListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.setupThreadList();
    }
}
