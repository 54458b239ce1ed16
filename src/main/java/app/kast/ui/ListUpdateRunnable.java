/*
 * Delayed list refresh posted by KastActionReceiver. It reloads the channel's messages for the
 * current search query, hands them to the adapter type that matches the channel, and notifies the
 * list.
 */
package app.kast.ui;

import android.content.Context;

import app.feed.Message2;
import app.ui.adapter.InboxAdapter;
import app.ui.adapter.KastAdapter;
import com.lanlatro.ufaconnect.utils.MessageLoader;

import java.util.ArrayList;

class ListUpdateRunnable implements Runnable {
    final KastActionReceiver owner;
    final Context context;

    ListUpdateRunnable(KastActionReceiver receiver, Context context) {
        owner = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        ArrayList list = (new MessageLoader(context)).loadMessages(owner.owner.channelId, owner.owner.searchQuery);
        // Channel type 0 takes a KastAdapter and any other type an InboxAdapter.
        if(owner.owner.sender.getChannelType(owner.owner.channelServerId) == 0){
            ((KastAdapter) owner.owner.adapter).setItems((ArrayList<Message2>) list);
        } else ((InboxAdapter) owner.owner.adapter).setItems((ArrayList<Message2>) list);
        owner.owner.adapter.notifyDataSetChanged();
        // Clearing the handler lets the next new-message broadcast schedule another refresh.
        owner.owner.handler = null;
    }
}
