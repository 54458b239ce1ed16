package app.kast.ui;

import app.feed.Message2;
import app.ui.adapter.InboxAdapter;
import app.ui.adapter.KastAdapter;

import java.util.ArrayList;

class ListUpdateRunnable implements Runnable {
    final KastActionReceiver owner;
    final ArrayList list;

    ListUpdateRunnable(KastActionReceiver receiver, ArrayList messages) {
        owner = receiver;
        list = messages;
    }

    @Override
    public void run() {
        if(owner.owner.sender.getChannelType(owner.owner.channelServerId) == 0){
            ((KastAdapter) owner.owner.adapter).setItems((ArrayList<Message2>) list);
        } else ((InboxAdapter) owner.owner.adapter).setItems((ArrayList<Message2>) list);
        owner.owner.adapter.notifyDataSetChanged();
        // Clearing the handler lets the next NewMsg schedule another refresh.
        owner.owner.handler = null;
    }
}
