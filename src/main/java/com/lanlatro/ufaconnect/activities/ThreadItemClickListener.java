package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.feed.ChatThread;

/**
 * Opens the tapped thread in the chat screen with request code 26, which makes the list reload
 * when the chat closes. Thread types 1 and 3 are titled by their creator, 2 by the thread title
 * and 4 by the channel name.
 */
class ThreadItemClickListener implements AdapterView.OnItemClickListener {

    final ChatThreadList list;

    ThreadItemClickListener(ChatThreadList list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatThread thread = (ChatThread) parent.getAdapter().getItem(position);
        Intent intent = new Intent(list.getApplicationContext(), KastChatActivity.class);
        intent.putExtra("pthreadid", (long) thread.id);
        intent.putExtra("kastid", thread.kastId);
        intent.putExtra("channelid", thread.channelId);
        intent.putExtra("threadtype", thread.state);
        switch (thread.state) {
            case 1:
                intent.putExtra("title", thread.name);
                intent.putExtra("titlesub", thread.title);
                break;
            case 2:
                intent.putExtra("title", thread.title);
                intent.putExtra("titlesub", thread.channelName);
                break;
            case 3:
                intent.putExtra("title", thread.name);
                intent.putExtra("titlesub", thread.channelName);
                break;
            case 4:
                intent.putExtra("title", thread.channelName);
                intent.putExtra("titlesub", list.title);
                break;
            default:
                intent.putExtra("title", thread.name);
                intent.putExtra("titlesub", thread.phone);
                intent.putExtra("onetoonedestdid", thread.senderId);
                break;
        }
        list.startActivityForResult(intent, 26);
    }
}
