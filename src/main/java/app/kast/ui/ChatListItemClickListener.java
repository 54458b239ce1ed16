/*
 * Opens the right screen for a tapped row of the chat thread list, reading a ChatThreadItem from
 * the adapter at that position. Channel type "9" goes to ChatBotActivity; thread types 1 and 2 are
 * resolved through the threads stored for the item's kast; every other item opens KastChatActivity
 * directly on its own thread id. All paths start for result with request code 26, so the fragment
 * gets the outcome.
 */
package app.kast.ui;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.lanlatro.ufaconnect.activities.ChatBotActivity;
import com.lanlatro.ufaconnect.activities.ChatThreadList;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.feed.ChatThreadItem;

class ChatListItemClickListener implements AdapterView.OnItemClickListener {
    final ChatThreadListFragment fragment;
    ChatListItemClickListener(ChatThreadListFragment chatThreadListFragment) {
        this.fragment = chatThreadListFragment;
    }
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ChatThreadItem chatThreadItem = (ChatThreadItem) adapterView.getAdapter().getItem(position);
        // The null check comes first so items without a channel type skip this branch; a "9" match
        // wins even when threadType is 1 or 2.
        if (chatThreadItem.channelType != null && chatThreadItem.channelType.equals("9")) {
            Intent intent = new Intent(fragment.getActivity(), ChatBotActivity.class);
            intent.putExtra("title", chatThreadItem.title);
            intent.putExtra("channelid", chatThreadItem.channelId);
            intent.putExtra("channelHandle", chatThreadItem.subtitle);
            intent.putExtra("channelType", chatThreadItem.channelType);
            fragment.startActivityForResult(intent, 26);
        } else if (chatThreadItem.threadType == 1 || chatThreadItem.threadType == 2) {
            // The number of stored threads for this kast decides the screen: 0 opens a new chat
            // with pthreadid 0, 1 opens that thread, and more, for example 3, opens ChatThreadList
            // so the user picks one.
            Cursor chatThreadIdsForKast = new MessageSender(AppContext.instance).getChatThreadIdsForKast(chatThreadItem.kastId);
            if (chatThreadIdsForKast.getCount() == 0) {
                Intent intent = new Intent(fragment.getContext(), KastChatActivity.class);
                intent.putExtra("pthreadid", 0);
                intent.putExtra("kastid", chatThreadItem.kastId);
                intent.putExtra("title", chatThreadItem.title);
                intent.putExtra("channelid", chatThreadItem.channelId);
                intent.putExtra("titlesub", chatThreadItem.subtitle);
                intent.putExtra("threadtype", chatThreadItem.threadType);
                fragment.startActivityForResult(intent, 26);
            } else if (chatThreadIdsForKast.getCount() == 1) {
                // The cursor starts before the first row, so it must be moved before getLong can
                // read the _id column.
                chatThreadIdsForKast.moveToFirst();
                Intent intent = new Intent(fragment.getContext(), KastChatActivity.class);
                intent.putExtra("pthreadid", chatThreadIdsForKast.getLong(chatThreadIdsForKast.getColumnIndex("_id")));
                intent.putExtra("kastid", chatThreadItem.kastId);
                intent.putExtra("title", chatThreadItem.title);
                intent.putExtra("channelid", chatThreadItem.channelId);
                intent.putExtra("titlesub", chatThreadItem.subtitle);
                intent.putExtra("threadtype", chatThreadItem.threadType);
                fragment.startActivityForResult(intent, 26);
            } else {
                Intent intent = new Intent(fragment.getContext(), ChatThreadList.class);
                intent.putExtra("kastid", chatThreadItem.kastId);
                intent.putExtra("title", chatThreadItem.title);
                // In the several-threads case channelid is sent as 0 rather than the item's
                // channel id.
                intent.putExtra("channelid", 0);
                fragment.startActivityForResult(intent, 26);
            }
            // Closed after whichever of the three branches ran, since each only reads the count or
            // the first row.
            chatThreadIdsForKast.close();
        } else {
            Intent intent = new Intent(fragment.getContext(), KastChatActivity.class);
            // The item's id is cast to long so the extra is stored as a long value; kastid stays 0
            // because this thread is opened directly.
            intent.putExtra("pthreadid", (long) chatThreadItem.id);
            intent.putExtra("kastid", 0);
            intent.putExtra("title", chatThreadItem.title);
            intent.putExtra("channelid", chatThreadItem.channelId);
            intent.putExtra("titlesub", chatThreadItem.subtitle);
            intent.putExtra("threadtype", chatThreadItem.threadType);
            intent.putExtra("onetoonedestdid", chatThreadItem.oneToOneDestId);
            fragment.startActivityForResult(intent, 26);
        }
    }
}
