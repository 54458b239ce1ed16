/*
 * Handles a tap on a chat message row by toggling its selection and updating the toolbar's share,
 * copy and reply icons and the selection count. After each toggle the selected messages are read
 * back from the chat adapter into activity.messages, and every later check uses that array. Share
 * and copy appear only for exactly one selected message in a thread that MessageSender reports as
 * shareable, and reply needs further conditions. If messages is null the tap selects nothing and
 * only refreshes the toolbar.
 */
package com.lanlatro.ufaconnect.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.feed.ChatMessage;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

class KastChatItemClickListener implements AdapterView.OnItemClickListener {
    final KastChatActivity activity;

    KastChatItemClickListener(final KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        AppContext appContext = AppContext.instance;
        ((TextView)activity.findViewById(R.id.a_kast_Chat_toolbar_title)).setText(" ");
        // The null check gates all selection handling, so messages must already be non-null for a
        // tap to select anything.
        if(activity.messages!=null){
            Log.v("Srollto","g : "+position);
            // toggleSelection flips the row's flag; the array is then rebuilt so its length is the
            // new selection count.
            activity.chatAdapter.toggleSelection(position, view);
            activity.messages = activity.chatAdapter.getSelectedMessages();

            // Branch for a row that has just become selected; its position is kept in
            // pendingAction.
            if(((ChatMessage) activity.chatAdapter.getItem(position)).selected)
            {
                activity.pendingAction = position;
                // With two or more selected messages all three icons are hidden.
                if(activity.messages.length == 1)
                {
                    // Shareability is decided from thread type, channel id and kast id, using
                    // MessageSender through its AppDatabase type.
                    AppDatabase helper = new MessageSender(appContext);
                    if(helper.isShareable(activity.threadType,activity.channelServerId,activity.serverKastId))
                    {
                        activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.VISIBLE);
                        // Reply is offered only when the message is not deleted (deleteStatus 0),
                        // replies are enabled, the tapped item is delivered and the admin-only rule allows it.
                        if(activity.messages[0].deleteStatus == 0 && activity.getString(R.string.enable_chat_reply).equals("1")
                                && ((ChatMessage) activity.chatAdapter.getItem(position)).deliveryStatus != 0
                                && !(activity.adminCanOnlyChat == 1 && activity.authorType == 0))
                            activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.VISIBLE);
                        else
                            activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                        ((TextView)activity.findViewById(R.id.a_kast_Chat_toolbar_titlesub)).setText(" ");
                    }
                    else{
                        activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
                        activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
                        activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                    }
                }
                else{
                    activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
                    activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
                    activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                }
            }
            // Branch for a row that has just been deselected; the icons now follow the remaining
            // selection, e.g. going from two selected to one shows share and copy again if the
            // thread is shareable.
            if(((ChatMessage) activity.chatAdapter.getItem(position)).selected==false )
            {
                if(activity.messages.length == 1)
                {
                    AppDatabase helper = new MessageSender(appContext);
                    if(helper.isShareable(activity.threadType,activity.channelServerId,activity.serverKastId))
                    {
                        activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.VISIBLE);
                        // Here reply is shown on deleteStatus 0 alone; the block below rechecks
                        // the full reply rules and can hide it again.
                        if(activity.messages[0].deleteStatus == 0)
                            activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.VISIBLE);
                        ((TextView)activity.findViewById(R.id.a_kast_Chat_toolbar_titlesub)).setText(" ");
                    }
                    else{
                        activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
                        activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
                        activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                    }
                }
                else{
                    activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
                    activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
                    activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                }
                // Reply needs one selection, the enable_chat_reply resource set to "1" and a
                // nonzero delivery status on the tapped item.
                if (activity.messages != null && activity.messages.length == 1 && activity.getString(R.string.enable_chat_reply).equals("1") && ((ChatMessage) activity.chatAdapter.getItem(position)).deliveryStatus != 0) {
                    if(activity.messages[0].deleteStatus == 0) {
                        // Reply stays hidden when adminCanOnlyChat is 1 and authorType is 0, the
                        // same rule as the selected branch.
                        if(activity.adminCanOnlyChat == 1 && activity.authorType == 0){
                            activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                        }
                        else{
                            activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.VISIBLE);
                            // Transcript mode is switched off only when reply becomes visible
                            // here, so new items no longer scroll the list to the bottom.
                            activity.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        }
                    }
                    ((TextView)activity.findViewById(R.id.a_kast_Chat_toolbar_titlesub)).setText(" ");
                }
                else {
                    activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                }
            }

            // An empty selection, e.g. after deselecting the last message, returns the toolbar to
            // its normal state through updateToolbar.
            if(activity.messages==null || activity.messages.length==0){

                activity.updateToolbar();
            }
            else{
                // show the selection count when more than one message is selected
                if(activity.messages!=null && activity.messages.length>1){
                    ((TextView)activity.findViewById(R.id.a_kast_Chat_toolbar_titlesub)).setText("Selected "+activity.messages.length+" item(s)");
                }
                else{
                    ((TextView)activity.findViewById(R.id.a_kast_Chat_toolbar_titlesub)).setText(" ");

                }
            }
        }
        else{
            // With no messages array the tap changes no selection and only refreshes the toolbar.
            activity.updateToolbar();
        }
    }
}
