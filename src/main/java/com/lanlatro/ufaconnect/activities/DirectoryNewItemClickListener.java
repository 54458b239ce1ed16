/*
 * List item click handler for the directory screen that reads the Post at the tapped position from
 * the adapter and opens it by postId; a non-Post item would fail the cast.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.AdapterView;

import app.feed.Post;

class DirectoryNewItemClickListener implements AdapterView.OnItemClickListener {
    final DirectoryNewActivity activity;

    DirectoryNewItemClickListener(DirectoryNewActivity directoryNewActivity) {
        this.activity = directoryNewActivity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.activity.openKast(((Post)parent.getItemAtPosition(position)).postId);
    }
}
