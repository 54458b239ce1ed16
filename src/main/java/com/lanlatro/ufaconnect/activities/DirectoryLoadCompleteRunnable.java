/*
 * Parses group data for each loaded directory post, which fills the activity's grouped-post
 * collection, then broadcasts LOAD_COMPLETE with SETSORTABLE set to false.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;

import app.feed.Post;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class DirectoryLoadCompleteRunnable implements Runnable {
    final DirectoryNewActivity activity;

    DirectoryLoadCompleteRunnable(DirectoryNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int numProcessed = 0;
        for(Post p : this.activity.directoryData.posts) {
            p.parseGroups(this.activity.directoryData.groups, this.activity.groupedPosts, this.activity.directoryData.categories);
            // Counting processed posts lets the broadcast fire after the final parse. An empty
            // list never enters the loop, so the check below sends it instead, and either path
            // sends one broadcast.
            ++numProcessed;
            // Broadcast once the last post has been processed
            if(numProcessed == this.activity.directoryData.posts.size()) {
                AppContext.instance.sendBroadcast(new Intent("LOAD_COMPLETE").putExtra("SETSORTABLE", false));
            }
        }
        if(this.activity.directoryData.posts.isEmpty()) {
            AppContext.instance.sendBroadcast(new Intent("LOAD_COMPLETE").putExtra("SETSORTABLE", false));
        }
    }
}
