/*
 * Reacts to local broadcasts for the inbox fragment's channel, choosing an action by the type
 * extra, which defaults to 1 when absent. Type 1 reloads the channel's messages into the list,
 * type 2 leaves the screen, type 3 reinitializes the app core and finishes the activity, and any
 * other type is ignored. Types 1 and 2 act only when the broadcast's channel matches the
 * fragment's serverChannelId.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.feed.Message2;
import app.ui.adapter.InboxAdapter;
import app.ui.adapter.KastAdapter;
import app.ui.adapter.KastListAdapter;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.MessageLoader;

class LocalChannelBroadcastReceiver extends BroadcastReceiver {
    final KastInboxFragment fragment;
    LocalChannelBroadcastReceiver(KastInboxFragment kastInboxFragment) {
        this.fragment = kastInboxFragment;
    }
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int intExtra = intent.getIntExtra("type", 1);
            if (intExtra != 1) {
                if (intExtra != 2) {
                    if (intExtra == 3) {
                        AppContext.instance.initCore();
                        fragment.getActivity().finish();
                    }
                } else if (intent.getLongExtra("id", 0) == fragment.serverChannelId) {
                    fragment.getActivity().onBackPressed();
                }
            } else if (new MessageSender( fragment.getActivity()).getChannelServerId(intent.getLongExtra("localChannelId", 0)) == fragment.serverChannelId) {
                // Reloads with the fragment's current searchQuery, so an active search filter is
                // kept in the refreshed list.
                ArrayList<Message2> loadMessages = new MessageLoader(context).loadMessages(fragment.channelId, fragment.searchQuery);
                // The cast must match the adapter the fragment built: listLayoutType 1 means
                // KastListAdapter, otherwise inbox view type 0 means KastAdapter and any other
                // value InboxAdapter.
                if (fragment.listLayoutType ==1) {
                    ((KastListAdapter) fragment.adapter).setItems(loadMessages);
                } else if (fragment.store.getInboxViewType(fragment.serverChannelId) == 0) {
                    ((KastAdapter) fragment.adapter).setItems(loadMessages);
                } else {
                    ((InboxAdapter) fragment.adapter).setItems(loadMessages);
                }
                // setItems alone does not redraw, so the list is told its data changed.
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
