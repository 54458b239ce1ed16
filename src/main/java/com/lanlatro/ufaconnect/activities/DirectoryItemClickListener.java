/*
 * List item click handler for the directory screen that reads the clicked row's adapter item as a
 * Post and asks the activity to open it by its post id.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.AdapterView;

import app.feed.Post;

//item click for directory list
class DirectoryItemClickListener implements AdapterView.OnItemClickListener
{
	final DirectoryActivity activity;

	DirectoryItemClickListener(DirectoryActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, final View view, int position, long id){
		// The adapter must hold Post items; any other type throws ClassCastException here.
		Post post = (Post) parent.getItemAtPosition(position);
		activity.openPost(post.postId);
	}
}
