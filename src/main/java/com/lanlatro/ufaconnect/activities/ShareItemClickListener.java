/*
 * Routes a tapped share target to the right screen by its item type and then closes the share
 * screen. A Kast target opens message composition with the channel details in a bundle, and a
 * one-to-one chat opens its chat thread. A kast or channel chat counts its stored threads: none
 * opens a new thread, exactly one opens that thread, and more opens the thread list. Other types
 * do nothing and leave the screen open.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.feed.ChannelItem;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class ShareItemClickListener implements AdapterView.OnItemClickListener {

    final ShareActivity activity;

    ShareItemClickListener(ShareActivity shareactivity)
    {
        this.activity=shareactivity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The item comes from the list's adapter at the tapped position, not from the parent
        // argument.
        ChannelItem item = (ChannelItem)activity.listView.getAdapter().getItem(position);
        // One variable holds whichever thread cursor the chosen case queries; each case casts it
        // back to Cursor and closes it before finishing.
        Object cursor;
        switch (item.type)
        {
            case Kast:
                Intent kastIntent = new Intent(activity, ComposeMessageActivity.class);
                // 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION, so the compose screen opens without
                // a transition.
                kastIntent.addFlags(65536);
                // Channel details travel as a single bundle under the extra intentparam rather
                // than as separate extras.
                Bundle bundle = new Bundle();
                bundle.putString("channelName", item.title);
                bundle.putString("channelHandle", item.subtitle);
                bundle.putLong("serverChannelID", item.serverChannelId);
                bundle.putLong("channelID", item.channelId);
                bundle.putString("channelcategory", item.channelCategory);
                bundle.putString("channelIconURL", item.imageUrl);
                bundle.putInt("subscriberAuthType", item.subscriberAuthType);
                bundle.putInt("authorType", item.authorType);
                bundle.putInt("channelType", item.channelType);
                // kastType is 1 only for channel type 3; for example, type 4 gives 0.
                boolean by = item.channelType==3;
                bundle.putInt("kastType", by?1:0);
                kastIntent.putExtra("intentparam", bundle);
                activity.startActivity(kastIntent);
                // Finishing after the start removes the share screen, so back does not return to
                // it.
                activity.finish();
                return;
            case OnetoOneChat:
                Intent chatIntent = new Intent(activity, KastChatActivity.class);
                chatIntent.putExtra("pthreadid", item.threadId);
                chatIntent.putExtra("kastid", 0);
                chatIntent.putExtra("title", item.title);
                chatIntent.putExtra("channelid", item.channelId);
                chatIntent.putExtra("titlesub", item.subtitle);
                // Thread type 5 marks one-to-one; the kast and channel chat cases set other
                // values.
                chatIntent.putExtra("threadtype", 5);
                // the thread of a one-to-one chat is named by the other device
                cursor = new MessageSender(AppContext.instance).getChatThread(item.threadId);
                // If the thread row is missing, onetoonedestdid is simply not set, and the cursor
                // is closed either way before the screen starts.
                if (((Cursor) cursor).moveToFirst()) {
                    chatIntent.putExtra("onetoonedestdid", ((Cursor) cursor).getString(((Cursor) cursor).getColumnIndex("ThreadID")));
                }
                ((Cursor) cursor).close();
                activity.startActivity(chatIntent);
                activity.finish();
                return;
            case KastChat:
                // Threads are counted by the item's kast id, and the count picks the screen.
                cursor = new MessageSender(AppContext.instance).getKastThreads(item.kastId);
                if (((Cursor)cursor).getCount() == 0)
                {
                    Intent newThreadIntent = new Intent(activity, KastChatActivity.class);
                    // With zero stored threads, the chat screen gets thread id 0 and the item's
                    // own thread type.
                    newThreadIntent.putExtra("pthreadid", 0);
                    newThreadIntent.putExtra("kastid", 0);
                    newThreadIntent.putExtra("title", item.title);
                    newThreadIntent.putExtra("channelid", item.channelId);
                    newThreadIntent.putExtra("titlesub", item.subtitle);
                    newThreadIntent.putExtra("threadtype", item.threadType);
                    activity.startActivity(newThreadIntent);
                }
                else if (((Cursor)cursor).getCount() == 1)
                {
                    ((Cursor)cursor).moveToFirst();
                    Intent threadIntent = new Intent(activity, KastChatActivity.class);
                    // With exactly one thread, its _id value becomes the thread id to open.
                    threadIntent.putExtra("pthreadid", ((Cursor)cursor).getLong(((Cursor)cursor).getColumnIndex("_id")));
                    threadIntent.putExtra("kastid", 0);
                    threadIntent.putExtra("title", item.title);
                    threadIntent.putExtra("channelid", item.channelId);
                    threadIntent.putExtra("titlesub", item.subtitle);
                    threadIntent.putExtra("threadtype", item.threadType);
                    activity.startActivity(threadIntent);
                }
                else
                {
                    // Two or more threads open the thread list for the channel instead, with no
                    // thread id or type.
                    Intent threadListIntent = new Intent(activity, ChatThreadList.class);
                    threadListIntent.putExtra("kastid", 0);
                    threadListIntent.putExtra("title", item.title);
                    threadListIntent.putExtra("channelid", item.channelId);
                    activity.startActivity(threadListIntent);
                }
                ((Cursor)cursor).close();
                activity.finish();
                break;
            case ChannelChat:
                // Channel chat counts threads by channel id and mirrors the kast chat branches.
                cursor = new MessageSender(AppContext.instance).getChannelThreads(item.channelId);
                if (((Cursor)cursor).getCount() == 0)
                {
                    Intent newThreadIntent = new Intent(activity, KastChatActivity.class);
                    newThreadIntent.putExtra("pthreadid", 0);
                    newThreadIntent.putExtra("kastid", 0);
                    newThreadIntent.putExtra("title", item.title);
                    newThreadIntent.putExtra("channelid", item.channelId);
                    newThreadIntent.putExtra("titlesub", item.subtitle);
                    // The thread type is derived here rather than taken from the item: channel
                    // type 4 gives 4 and any other type gives 3, so type 2 gives 3.
                    if (item.channelType == 4) {
                        newThreadIntent.putExtra("threadtype", 4);
                    } else {
                        newThreadIntent.putExtra("threadtype", 3);
                    }
                    activity.startActivity(newThreadIntent);
                }
                else if (((Cursor)cursor).getCount() == 1)
                {
                    ((Cursor)cursor).moveToFirst();
                    Intent threadIntent = new Intent(activity, KastChatActivity.class);
                    threadIntent.putExtra("pthreadid", ((Cursor)cursor).getLong(((Cursor)cursor).getColumnIndex("_id")));
                    threadIntent.putExtra("kastid", 0);
                    threadIntent.putExtra("title", item.title);
                    threadIntent.putExtra("channelid", item.channelId);
                    threadIntent.putExtra("titlesub", item.subtitle);
                    if (item.channelType == 4) {
                        threadIntent.putExtra("threadtype", 4);
                    } else {
                        threadIntent.putExtra("threadtype", 3);
                    }
                    activity.startActivity(threadIntent);
                }
                else
                {
                    Intent threadListIntent = new Intent(activity, ChatThreadList.class);
                    threadListIntent.putExtra("kastid", 0);
                    threadListIntent.putExtra("title", item.title);
                    threadListIntent.putExtra("channelid", item.channelId);
                    activity.startActivity(threadListIntent);
                }
                ((Cursor)cursor).close();
                activity.finish();
                break;
            // Any other item type starts nothing and does not finish the share screen.
            default:
                break;
        }
        return;
    }
}
