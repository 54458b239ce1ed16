/*
 * Runs group and search parsing over every post in the directory adapter, then broadcasts
 * LOAD_COMPLETE with SETSORTABLE false so that receivers learn the loading has ended.
 */
package com.lanlatro.ufaconnect.activities;

import java.util.Iterator;

import android.content.Intent;

import app.ui.adapter.ArticleListAdapter;
import app.feed.Post;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class DirectoryRunnable implements Runnable {

    final DirectoryActivity activity;

    DirectoryRunnable(DirectoryActivity directoryactivity)
    {
        this.activity = directoryactivity;
    }

    public void run()
    {
        int count = 0;
        if (this.activity.adapter.items.isEmpty()) {
            AppContext.instance.sendBroadcast(new Intent("LOAD_COMPLETE").putExtra("SETSORTABLE", false));
        }
        Iterator<Post> iterator = this.activity.adapter.items.iterator();
        for (;;)
        {
            if (!iterator.hasNext()) {
                return;
            }
            Post post = (Post)iterator.next();
            ArticleListAdapter listAdapter = this.activity.adapter;
            // Each post parses itself against the adapter's display and search keys and the
            // activity's group keys, and the adapter is read again from the activity on every
            // pass.
            post.parseGroups(listAdapter.displayKeys,  this.activity.groupKeys, listAdapter.searchKeys);
            // With 3 posts, count reaches 3 on the third pass and matches size, so the broadcast
            // follows the final parse.
            count++;
            // The broadcast is sent once, after the last item; an empty list sends it at once.
            if (count == this.activity.adapter.items.size()) {
                AppContext.instance.sendBroadcast(new Intent("LOAD_COMPLETE").putExtra("SETSORTABLE", false));
            }
        }
    }
}
