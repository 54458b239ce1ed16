/*
 * Broadcast receiver that keeps the inbox fragment's list in step with message events. Delete
 * requests, chat messages and status changes reload the messages for the fragment's channel and
 * search query. The reloaded list goes to whichever adapter type matches the channel. Plain
 * new-message broadcasts are batched into a delayed list update that shares the fragment's handler
 * field. The receiver also hides the load-more views when a history fetch ends.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import app.feed.Message2;
import app.ui.adapter.InboxAdapter;
import app.ui.adapter.KastAdapter;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.MessageLoader;

import java.util.ArrayList;

class KastActionReceiver extends BroadcastReceiver {
    final KastInboxFragment2 owner;

    KastActionReceiver(KastInboxFragment2 inboxFragment2) {
        owner = inboxFragment2;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When merged broadcasts are off, no event is handled and the fragment's message receiver
        // is unregistered instead.
        if (AppSettings.mergeBroadcast == 1) {
            switch (intent.getAction()) {
                case "DELETE_REQUEST":
                    {
                        // A missing type reads as 1, so it takes the reload path. Type 3 instead
                        // re-initializes the core and closes the activity.
                        int deleteType = intent.getIntExtra("type", 1);
                        if (deleteType == 1 || deleteType == 2) {
                            ArrayList messages = (new MessageLoader(context)).loadMessages(owner.channelId, owner.searchQuery);
                            // Channel type 0 uses a KastAdapter and any other type uses an
                            // InboxAdapter, so this cast must match the adapter the fragment
                            // created.
                            if(owner.sender.getChannelType(owner.channelServerId) == 0){
                                ((KastAdapter) owner.adapter).setItems((ArrayList<Message2>) messages);
                            } else ((InboxAdapter) owner.adapter).setItems((ArrayList<Message2>) messages);
                            owner.adapter.notifyDataSetChanged();
                        }

                        if (deleteType == 3) {
                            AppContext.instance.initCore();
                            owner.getActivity().finish();
                        }
                        break;
                    }
                case "NewMsg":
                    // Refreshes are debounced: a burst of new messages within 3 seconds triggers
                    // one list update, which reads the list when it runs.
                    if (owner.handler == null) {
                        // A non-null handler marks an update as pending; ListUpdateRunnable sets
                        // it back to null once it has run, so later messages are batched until
                        // then.
                        owner.handler = new Handler();
                        owner.handler.postDelayed(new ListUpdateRunnable(this, context), 3000L);
                    }
                    break;
                case "PreviousKastStatus":
                    KastInboxFragment2 fragment = owner;
                    // Loading-more is cleared first, so another history request can start even
                    // when the footer is absent.
                    fragment.isLoadingMore = false;
                    if (fragment.footerLayout != null) {
                        // 8 is View.GONE, so both progress spinners disappear.
                        fragment.footerLayout.findViewById(R.id.kib_footer_pbar).setVisibility(8);
                        fragment.headerView.findViewById(R.id.kib_lv_footer_pbar).setVisibility(8);
                        // A missing haskast flag, or any value other than 1, means there are no
                        // older kasts, so the header and footer are hidden and a toast says so.
                        if (intent.getIntExtra("haskast", 0) != 1) {
                            fragment.headerView.setVisibility(8);
                            fragment.footerLayout.setVisibility(8);
                            owner.appState.showToast(owner.getString(R.string.toast_noprvkast), Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case "KAST.CHAT.NEWMSG":
                    {
                        // This is the same reload as a delete request, with the list read fresh
                        // from storage.
                        ArrayList messages = (new MessageLoader(context)).loadMessages(owner.channelId, owner.searchQuery);
                        if(owner.sender.getChannelType(owner.channelServerId) == 0){
                            ((KastAdapter) owner.adapter).setItems((ArrayList<Message2>) messages);
                        } else ((InboxAdapter) owner.adapter).setItems((ArrayList<Message2>) messages);
                        owner.adapter.notifyDataSetChanged();
                        break;
                    }
                case "KAST.CHAT.MSG_STAT":
                    {
                        ArrayList<Message2> messages = (new MessageLoader(context)).loadMessages(owner.channelId, owner.searchQuery);
                        if(owner.sender.getChannelType(owner.channelServerId) == 0){
                            ((KastAdapter) owner.adapter).setItems((ArrayList<Message2>) messages);
                        } else ((InboxAdapter) owner.adapter).setItems((ArrayList<Message2>) messages);
                        owner.adapter.notifyDataSetChanged();
                        break;
                    }
                default:
                    break;
            }
        } else {
            // This unregisters the fragment's messageReceiver field through the broadcast's
            // context.
            context.unregisterReceiver(owner.messageReceiver);
        }

    }
}
