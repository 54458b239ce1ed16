/*
 * Handles a long press on a chat message. It toggles that message's selection in the chat adapter
 * and stores the selected messages and the pressed position on the activity. It then sets the
 * toolbar subtitle and the share, copy, delete and reply icons according to how many messages are
 * selected. To choose which icons show, it uses the thread type, channel and kast IDs, the
 * adminCanOnlyChat flag and the author type. Returning true consumes the press, so no ordinary
 * item click follows it.
 */
package com.lanlatro.ufaconnect.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.feed.ChatMessage;

class KastChatItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final KastChatActivity activity;

    KastChatItemLongClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        ((TextView) activity.findViewById(R.id.a_kast_Chat_toolbar_title)).setText(" ");
        Log.v("Srollto", "a : " + position);

        // The selection is toggled first, so the array read next already reflects this press;
        // long-pressing the only selected message deselects it and leaves the array empty.
        activity.chatAdapter.toggleSelection(position, view);
        activity.messageList.requestFocus();
        activity.messages = activity.chatAdapter.getSelectedMessages();
        // pendingAction keeps the last long-pressed position, even when this press removed that
        // item from the selection.
        activity.pendingAction = position;

        // With two messages selected the subtitle reads "Selected 2 item(s)"; with one it is
        // blanked; with none or a null array it keeps its previous text.
        if (activity.messages != null && activity.messages.length == 1) {
            ((TextView) activity.findViewById(R.id.a_kast_Chat_toolbar_titlesub)).setText(" ");
        }

        if (activity.messages != null && activity.messages.length > 1) {
            ((TextView) activity.findViewById(R.id.a_kast_Chat_toolbar_titlesub)).setText("Selected " + activity.messages.length + " item(s)");
        }

        // Share and copy are only offered for a single shareable message; delete stays available
        if (activity.messages != null && activity.messages.length == 1) {
            if (new MessageSender(AppContext.instance).isShareable(activity.threadType, activity.channelServerId, activity.serverKastId)) {
                activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.a_kast_Chat_del_icon).setVisibility(View.VISIBLE);
            } else if (activity.messages != null && activity.messages.length > 0) {
                activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
                activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
                activity.findViewById(R.id.a_kast_Chat_del_icon).setVisibility(View.VISIBLE);
            }
        } else {
            // This branch, like the one above, acts only when at least one message is selected; an
            // empty or null selection leaves all three icons in their previous state.
            if (activity.messages != null && activity.messages.length > 0) {
                activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
                activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
                activity.findViewById(R.id.a_kast_Chat_del_icon).setVisibility(View.VISIBLE);
            }
        }

        // Reply needs exactly one selection, the enable_chat_reply string resource set to "1", and
        // a pressed item whose delivery status is not 0.
        if (activity.messages != null && activity.messages.length == 1 && activity.getString(R.string.enable_chat_reply).equals("1") && ((ChatMessage) activity.chatAdapter.getItem(position)).deliveryStatus != 0) {
            // A delete status other than 0 leaves the reply icon in whatever state it already had.
            if (activity.messages[0].deleteStatus == 0) {
                // Reply is hidden when adminCanOnlyChat is 1 and authorType is 0; otherwise it is
                // shown and transcript mode is disabled, so new items no longer auto-scroll the
                // list to the bottom.
                if (activity.adminCanOnlyChat == 1 && activity.authorType == 0) {
                    activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                } else {
                    activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.VISIBLE);
                    activity.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                }
            }
        } else {
            activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
        }

        return true;
    }
}
