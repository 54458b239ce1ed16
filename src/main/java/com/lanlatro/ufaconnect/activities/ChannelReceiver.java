/*
 * Listens for a broadcast that names a local channel id and maps it to a server id through
 * MessageSender. Only when that server id equals the KastActivity's secondaryId does it rebuild
 * the pager adapter, restore the selected page and close any pending progress dialog.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.MessageSender;

class ChannelReceiver extends BroadcastReceiver {

    final KastActivity activity;

    ChannelReceiver(KastActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is missing the id reads as 0, and that 0 is still looked up and compared.
        long channelLocalId = intent.getLongExtra("localChannelId", 0);
        long serverId = new MessageSender(activity).getChannelServerId(channelLocalId);

        // Broadcasts for any other channel change nothing.
        if (serverId == activity.secondaryId) {
            activity.initAdapter(activity.getIntent(), activity.kastId);
            activity.viewPager.setAdapter(activity.pagerAdapter);
            activity.pagerAdapter.notifyDataSetChanged();
            // The page is chosen only after the adapter is attached and notified, using that
            // adapter's selectedIndex.
            activity.viewPager.setCurrentItem(activity.pagerAdapter.selectedIndex);
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                // Clearing the field means a later matching broadcast skips the dismiss instead of
                // dismissing the same dialog twice.
                activity.progressDialog = null;
            }
        }
    }
}
