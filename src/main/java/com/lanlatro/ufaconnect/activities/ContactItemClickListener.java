/*
 * List item click handler that takes the Post at the tapped position from the adapter and opens it
 * by postId; every adapter item must be a Post for the cast to work.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.AdapterView;

import app.feed.Post;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final ContactActivity activity;

    ContactItemClickListener(ContactActivity contactActivity) {
        this.activity = contactActivity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.activity.openKast(((Post) parent.getItemAtPosition(position)).postId);
    }
}
