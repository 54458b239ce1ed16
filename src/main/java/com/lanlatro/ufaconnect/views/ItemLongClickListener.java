/*
 * Long-click handler for one tree node, created by TreeView.addNodeView.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import app.feed.TreeNode;

class ItemLongClickListener implements View.OnLongClickListener {

    final TreeNode node;
    final TreeView treeView;

    /*
     * Instantiates a new item long click listener.
     */
    ItemLongClickListener(TreeView treeView, TreeNode node)
    {
        this.treeView = treeView;
        this.node = node;
    }

    @Override
    public boolean onLongClick(View v) {
        // Priority order: the node's own long-click listener, then the tree-wide one, whose
        // results are returned as-is. Failing both, if autoToggle is on, the node is toggled but
        // the event is reported as not consumed.
        if (node.getLongClickListener() != null) {
            return node.getLongClickListener().onNodeLongClick(node,
                    node.getValue());
        } else if (treeView.longClickListener != null) {
            return treeView.longClickListener.onNodeLongClick(node,
                    node.getValue());
        } else if (treeView.autoToggle) {
            treeView.toggleNode(node);
            return false;
        }
        return false;
    }
}
