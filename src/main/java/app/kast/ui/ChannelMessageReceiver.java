/*
 * Follows the same reload path as ChannelListReceiver. On a broadcast for the fragment's own
 * server channel, it reloads the messages for the current channel and search query, puts them into
 * the adapter that matches the layout settings, and redraws.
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

class ChannelMessageReceiver extends BroadcastReceiver {
    private final KastInboxFragment owner;

    ChannelMessageReceiver(KastInboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and broadcasts for other channels are ignored, and a missing id reads as 0.
        if (intent == null || intent.getLongExtra("serverchannelid", 0L) != owner.serverChannelId) return;
        ArrayList<Message2> items = new MessageLoader(context)
                .loadMessages(owner.channelId, owner.searchQuery);
        // Layout type 1 takes priority, and the stored inbox view type is read only when the
        // layout is not 1.
        if (owner.listLayoutType == 1) {
            ((KastListAdapter) owner.adapter).setItems(items);
        } else if (owner.store.getInboxViewType(owner.serverChannelId) == 0) {
            ((KastAdapter) owner.adapter).setItems(items);
        } else {
            ((InboxAdapter) owner.adapter).setItems(items);
        }
        owner.adapter.notifyDataSetChanged();
    }
}
