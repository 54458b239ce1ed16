/*
 * Builds and manages a collapsible tree of nodes out of nested Android views. createView wraps a
 * vertical LinearLayout in a ScrollView or ItemListView, makes it the root node's holder, and
 * expands the root. Expanding a node rebuilds its child views through addNodeView, which gives
 * each child a holder from getNodeHolder plus click and long-click listeners, and auto-expands
 * children whose data has sortOrder 1. Expand and collapse can be animated with ExpandAnimation
 * and CollapseAnimation, and openKast launches KastActivity for a folder.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.CabinetListActivity;
import com.lanlatro.ufaconnect.activities.FileNodeAdapter;
import com.lanlatro.ufaconnect.activities.KastActivity;
import com.lanlatro.ufaconnect.core.MessageSender;

import java.util.ArrayList;

import org.json.JSONObject;

import app.feed.CabinetItem;
import app.feed.TreeNode;
import app.ui.adapter.CabinetAdapter;
import app.ui.adapter2.DefaultNodeHolder;

public class TreeView {
    /**
     * Keys for openKast's intent: dataKey names the JSON extra, and kastKey names the selected ids
     * inside it.
     */
    public static String kastKey = "kast_isd";
    public  static String dataKey = "data";
    TreeNode.NodeClickListener clickListener;
    /**
     * Tree-wide long-click handler. ItemLongClickListener falls back to it when a node has none of
     * its own.
     */
    TreeNode.NodeLongClickListener longClickListener;
    /**
     * openKast reads the selected ids from this.
     */
    CabinetAdapter playerController;
    ArrayList<CabinetItem> children = new ArrayList<>();
    /*
    The TreeView context
     */
    Context context;
    /**
     * Of the two constructors, only the two-argument one sets this, and createView needs it
     * non-null.
     */
    protected TreeNode rootNode;
    private int defaultStyle = 0;
    /**
     * Instantiated by reflection for nodes without a holder, so it needs a public constructor
     * taking a Context.
     */
    private Class<? extends TreeNode.NodeHolder> nodeHolderClass = DefaultNodeHolder.class;
    private boolean animateToggle = false;
    private boolean listMode = false;
    private boolean expandOnBind;
    MessageSender database;
    private boolean useThemeWrapper;
    /**
     * When no long-click handler applies, ItemLongClickListener toggles the node if this is true.
     */
    boolean autoToggle = true;

    public TreeView(Context context) {
        //Set the context
        this.context = context;
    }

    public TreeView(Context context, TreeNode rootNode) {
        this.rootNode = rootNode;
        this.context = context;
    }

    private TreeNode.NodeHolder getNodeHolder(TreeNode node) {
        // A holder already stored on the node is reused. Otherwise one is created by reflection
        // and stored on the node, and any failure there becomes a RuntimeException.
        TreeNode.NodeHolder holder = node.getNodeHolder();
        if (holder == null) {
            try {
                holder = (TreeNode.NodeHolder) this.nodeHolderClass.getConstructor(Context.class).newInstance(this.context);
                node.setNodeHolder(holder);
            } catch (Exception ex) {
                throw new RuntimeException("Could not instantiate class " + this.nodeHolderClass);
            }
        }
        // Only a holder without a positive style gets the default, so a style already set on the
        // holder wins.
        if (holder.getStyle() <= 0) {
            holder.setStyle(this.defaultStyle);
        }
        if (holder.getTreeView() == null) {
            holder.setTreeView(this);
        }
        return holder;
    }

    public View createView(int style) {
        ViewGroup r;
        // A positive style wraps the context in that theme for the outer container only.
        // createRootView passes -1 to skip this.
        if (style > 0) {
            Context c = new ContextThemeWrapper(this.context, style);
            if (this.listMode) {
                r = new ItemListView(c);
            } else {
                r = new ScrollView(c);
            }
        } else {
            if (this.listMode) {
                r = new ItemListView(this.context);
            } else {
                r = new ScrollView(this.context);
            }
        }

        Context c = this.context;
        // The inner container is themed on its own, only when a default style is set and the theme
        // wrapper is on. The default style is also passed as the LinearLayout's default style
        // attribute.
        if (this.defaultStyle != 0 && this.useThemeWrapper) {
            c = new ContextThemeWrapper(c, this.defaultStyle);
        }
        LinearLayout childrenContainer = new LinearLayout(c, null, this.defaultStyle);
        childrenContainer.setId(R.id.tree_items);
        childrenContainer.setOrientation(LinearLayout.VERTICAL);
        r.addView(childrenContainer);

        // The root gets a LinearLayoutItemView over the new container as its holder, replacing any
        // earlier one, before it is expanded.
        this.rootNode.setNodeHolder(new LinearLayoutItemView(this, this.context, childrenContainer));

        expandNode(this.rootNode, false);

        return r;
    }

    public void toggleNode(TreeNode node) {
        // Flips only this node's expanded state, passing false so children are not touched.
        if (node.isExpanded()) {
            collapseNode(node, false);
        } else {
            expandNode(node, false);
        }
    }

    private void expandNode(TreeNode node, boolean including) {
        node.setExpanded(true);

        TreeNode.NodeHolder parentView = getNodeHolder(node);
        // All child views are removed and re-added on each expand, so expanding an already
        // expanded node does not duplicate rows.
        parentView.getNodeItemsView().removeAllViews();
        parentView.onExpandedChanged(true);

        for (TreeNode n : node.getChildren()) {
            // addNodeView may call expandNode recursively for children with sortOrder 1, so whole
            // branches can open at once.
            addNodeView(parentView.getNodeItemsView(), n);
        }

        // With animation, expandView measures the container and grows it from zero height.
        // Otherwise it simply becomes visible.
        if (this.animateToggle) {
            expandView(parentView.getNodeItemsView());
        } else {
            parentView.getNodeItemsView().setVisibility(View.VISIBLE);
        }
    }

    public View createRootView() {
        return createView(-1);
    }

    private void collapseNode(TreeNode node, boolean including) {
        node.setExpanded(false);

        TreeNode.NodeHolder nodeHolder = getNodeHolder(node);
        node.notifyCollapsed();
        if (this.animateToggle) {
            collapseView(nodeHolder.getNodeItemsView());
        } else {
            nodeHolder.getNodeItemsView().setVisibility(View.GONE);
        }
        nodeHolder.onExpandedChanged(false);

        // Children are collapsed too only when including is true. toggleNode passes false, so
        // their expanded flags are kept.
        if (including) {
            for (TreeNode n : node.getChildren()) {
                collapseNode(n, including);
            }
        }
    }

    private void addNodeView(ViewGroup parent, TreeNode node) {
        TreeNode.NodeHolder holder = getNodeHolder(node);
        View nodeView = holder.getView();
        parent.addView(nodeView);
        if (this.expandOnBind) {
            holder.setExpandable(this.expandOnBind);
        }
        // Every child's value must be a FileNodeAdapter.NodeData or the cast throws
        // ClassCastException. sortOrder 1 makes the node open as soon as it is bound.
        if(((FileNodeAdapter.NodeData)node.getValue()).sortOrder == 1) {
            expandNode(node, false);
        }
        // A fresh pair of listeners is attached on every bind, since each expand rebuilds the
        // rows.
        nodeView.setOnClickListener(new FolderClickListener(this, node));
        nodeView.setOnLongClickListener(new ItemLongClickListener(this, node));
    }

    /**
     * Opens KastActivity for the kasts filed in the folder, passing the folder and the adapter's
     * selected ids as JSON.
     */
    public void openKast(long serverChannelId, long folderId) {
        Intent kastsIntent = new Intent(context, KastActivity.class);
        kastsIntent.putExtra("requestFrom", "CABINET");
        kastsIntent.putExtra("serverchannelID", serverChannelId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CabinetListActivity.KEY_CABINET_ID, folderId);
            // Any exception in building the JSON, including a null playerController, is caught and
            // ignored. The intent still starts with whatever fields were put.
            jsonObject.put(TreeView.kastKey, playerController.getSelectedIds());
        } catch (Exception ex) {
        }

        kastsIntent.putExtra(TreeView.dataKey, jsonObject.toString());
        // NEW_TASK lets startActivity work when context is not an Activity.
        kastsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(kastsIntent);
    }

    private static void expandView(View v) {
        v.measure(-1, -2);
        int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new ExpandAnimation(v, targetHeight);
        // The duration in ms equals the height in dp: 300 px at density 2.0 gives 150 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    private static void collapseView(View v) {
        // Uses the height from the last measure pass, so the view must already have been laid out.
        // Visibility is left to CollapseAnimation, which sets GONE on the final frame.
        int initialHeight = v.getMeasuredHeight();

        Animation a = new CollapseAnimation(v, initialHeight);

        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));

        v.startAnimation(a);
    }

    public void clearNodeChildren(TreeNode node) {
        // Removes the child views only. The node's expanded flag and holder stay as they are.
        TreeNode.NodeHolder nodeHolder = getNodeHolder(node);
        nodeHolder.getNodeItemsView().removeAllViews();
    }
}
