/*
 * Refreshes the message list when a broadcast names the channel the inbox fragment shows. It
 * reloads the messages for the owner's channel and search query, gives them to the adapter type
 * that the fragment's layout settings point to, and then tells the adapter to redraw.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.feed.Message2;
import app.ui.adapter.InboxAdapter;
import app.ui.adapter.KastAdapter;
import app.ui.adapter.KastListAdapter;
import com.lanlatro.ufaconnect.utils.MessageLoader;

import java.util.ArrayList;

class ChannelListReceiver extends BroadcastReceiver {
    private final KastInboxFragment owner;

    ChannelListReceiver(KastInboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // A missing extra reads as 0, so such a broadcast passes only if the owner's server
        // channel id is also 0.
        if (intent.getLongExtra("serverchannelid", 0L) != owner.serverChannelId) return;

        ArrayList<Message2> messages = new MessageLoader(context)
                .loadMessages(owner.channelId, owner.searchQuery);

        // The casts assume the owner built its adapter from these same settings. Layout 1 means
        // the list adapter; otherwise the stored inbox view type picks between the other two.
        if (owner.listLayoutType == 1) {
            ((KastListAdapter) owner.adapter).setItems(messages);
        } else {
            int viewMode = owner.store.getInboxViewType(owner.serverChannelId);
            if (viewMode == 0) {
                ((KastAdapter) owner.adapter).setItems(messages);
            } else {
                ((InboxAdapter) owner.adapter).setItems(messages);
            }
        }
        owner.adapter.notifyDataSetChanged();
    }
}
