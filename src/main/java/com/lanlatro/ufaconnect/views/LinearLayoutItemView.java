/*
 * Tree node holder whose items container is the LinearLayout passed in. createNodeView returns
 * null, so it supplies no view of its own for a node.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.feed.TreeNode;

class LinearLayoutItemView extends TreeNode.NodeHolder
{
	final TreeView owner;
	final LinearLayout layout;

	LinearLayoutItemView(TreeView owner, Context context, LinearLayout layout)
	{
		super(context);
		this.owner = owner;
		this.layout = layout;
	}

	@Override
	public ViewGroup getNodeItemsView()
	{
		return layout;
	}

	@Override
	public View createNodeView(TreeNode node, Object value)
	{
		return null;
	}
}
