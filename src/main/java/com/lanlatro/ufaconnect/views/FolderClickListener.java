/*
 * On a tree row click, runs the node's own listener or else the tree's shared one, and toggles the
 * node when the tree auto-toggles. For a childless node in view mode 1, it also loads that node's
 * items from the local database into a new CabinetAdapter and then opens the kast.
 */
package com.lanlatro.ufaconnect.views;

import android.database.Cursor;
import android.view.View;

import app.ui.adapter.CabinetAdapter;
import app.feed.CabinetItem;
import app.feed.TreeNode;
import com.lanlatro.ufaconnect.activities.FileNodeAdapter;
import com.lanlatro.ufaconnect.core.MessageSender;

class FolderClickListener implements View.OnClickListener
{
	final TreeView folderView;
	final TreeNode node;

	FolderClickListener(TreeView folderView, TreeNode node)
	{
		this.folderView = folderView;
		this.node = node;
	}

	@Override
	public void onClick(View view)
	{
		// A listener set on the node takes precedence; the tree-wide listener runs only when the
		// node has none.
		if (node.getClickListener() != null)
		{
			node.getClickListener().onClick(node, node.getValue());
		}
		else if (folderView.clickListener != null)
		{
			folderView.clickListener.onClick(node, node.getValue());
		}

		if (folderView.autoToggle)
		{
			folderView.toggleNode(node);
		}

		// The node's value must be a FileNodeAdapter.NodeData or this cast throws, and the load
		// happens only while the node has no children attached.
		if(((FileNodeAdapter.NodeData)node.getValue()).viewMode==1 && node.getChildren().size()==0)
		{
			Long parentId=node.getId();
			Long owner=((FileNodeAdapter.NodeData)node.getValue()).createdTime;
			node.getParent();
			Long currentId=node.getId();
			Long itemId=((FileNodeAdapter.NodeData)node.getValue()).modifiedTime;
			folderView.database = new MessageSender(folderView.context);
			// The node's autoplay setting chooses which item query runs, and its sort setting is
			// passed to either query.
			int autoplay=folderView.database.getAutoPlay(currentId);
			int sortBy=folderView.database.getSortBy(currentId);

			Cursor c;
			if(autoplay==1) c = folderView.database.getAutoPlayItems(currentId, itemId,sortBy);
			else c = folderView.database.getItems(currentId, itemId, sortBy);

			folderView.playerController =new CabinetAdapter(folderView.context,null);
			// An empty cursor adds no items, but the adapter is still updated with
			// folderView.children and the kast is still opened.
			if (c.moveToFirst())
			{
				do {
					CabinetItem item = new CabinetItem(c.getLong(c.getColumnIndex("serverId")), c.getInt(c.getColumnIndex("ItemType")), c.getString(c.getColumnIndexOrThrow("ItemName")), c.getLong(c.getColumnIndexOrThrow("ParentId")),
							currentId, c.getString(c.getColumnIndexOrThrow("LastUpdatedOn")), folderView.context, c.getInt(c.getColumnIndexOrThrow("HasChild")), c.getInt(c.getColumnIndexOrThrow("IsRestricted")),
							c.getString(c.getColumnIndexOrThrow("FolderIconUrl")), c.getInt(c.getColumnIndexOrThrow("HasFolderIcon")) == 1, c.getString(c.getColumnIndexOrThrow("FolderIconUrlLocal")), c.getInt(c.getColumnIndexOrThrow("defaultState")));

					folderView.children.add(item);
				} while (c.moveToNext());
			}
			c.close();
			folderView.playerController.updateItems(folderView.children, "");
			folderView.openKast(owner,parentId);

		}
	}
}
