/*
 * Refreshes the inbox fragment's messages when a new-message broadcast concerns its channel. An
 * approval message also counts when the channel's type is 1. It reloads messages for the owner's
 * channel id and search query. Then it either refills the existing list adapter or installs a new
 * KastAdapter or InboxAdapter on the owner, and finally calls loadKasts.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.feed.Message2;
import app.ui.adapter.InboxAdapter;
import app.ui.adapter.KastAdapter;
import app.ui.adapter.KastListAdapter;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.utils.MessageLoader;

import java.util.ArrayList;

class NewMessageReceiver extends BroadcastReceiver{
        final KastInboxFragment owner;

        NewMessageReceiver(KastInboxFragment owner){
            this.owner=owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            // hasExtra is checked first because getStringExtra returns null for a missing key, and
            // calling equals on that would throw.
            if (intent.getLongExtra("serverchannelid", 0) == owner.serverChannelId || (intent.hasExtra("messagetype") && intent.getStringExtra("messagetype").equals("KAST_APPROVAL") && owner.store.getChannelType( owner.serverChannelId) == 1)) {
                ArrayList<Message2> messages;
                MessageLoader msgLoader = new MessageLoader(context);
                messages = msgLoader.loadMessages(owner.channelId, owner.searchQuery);

                // Layout type 1 reuses the existing adapter, which must be a KastListAdapter.
                // Otherwise the inbox view type picks the adapter class: 0 gives KastAdapter and
                // any other value gives InboxAdapter.
                if(owner.listLayoutType==1)
                    ((KastListAdapter)owner.adapter).setItems(messages);
                else if(new MessageSender(context).getInboxViewType(owner.serverChannelId)==0) {
                    owner.adapter = new KastAdapter(owner.getActivity(), messages, owner.channelId,owner.searchQuery,false,false);
                    ((KastAdapter) owner.adapter).setItems(messages);
                }else{
                    owner.adapter = new InboxAdapter(owner.getActivity(), messages, owner.channelId,owner.searchQuery,false,false);
                    ((InboxAdapter) owner.adapter).setItems(messages);
                }
                owner.adapter.notifyDataSetChanged();
                owner.loadKasts(owner.channelId);

            }
        }

    }
