/*
 * Builds a tree through addChild, which also sets each child's parent link, and pairs every node
 * with a NodeHolder that lazily builds and caches its view. Each view is a vertical wrapper: the
 * node's own row on top, then a container for child views that starts hidden. Expanded flags live
 * on the nodes, not on the views, and notifyCollapsed resets them through the whole subtree below
 * a node.
 */
package app.feed;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlatro.ufaconnect.views.TreeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the folder tree shown by TreeView: an id, a value, child nodes, an expanded flag and
 * the holder that draws it.
 */
public class TreeNode
{
    private final long id;
    private final Object value;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean expanded;
    private NodeHolder nodeHolder;
    private NodeClickListener clickListener;
    private NodeLongClickListener longClickListener;

    public TreeNode(long id, Object value)
    {
        this.id = id;
        this.value = value;
    }

    /**
     * Returns this node, not the child, so calls chain to add siblings:
     * root.addChild(a).addChild(b) gives root two children. A child that already has a parent is
     * not removed from that parent's list.
     */
    public TreeNode addChild(TreeNode child)
    {
        child.parent = this;
        children.add(child);
        return this;
    }

    public long getId()
    {
        return id;
    }

    public Object getValue()
    {
        return value;
    }

    public TreeNode getParent()
    {
        return parent;
    }

    /**
     * The live list is returned. Only addChild sets the parent link, so a node added through this
     * list keeps a null parent.
     */
    public List<TreeNode> getChildren()
    {
        return children;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    /**
     * Clears the expanded flag of every descendant: their views are rebuilt collapsed the next
     * time this node expands.
     */
    public void notifyCollapsed()
    {
        // Recursion goes as deep as the subtree is tall, and this node's own flag is left as it
        // is.
        for (TreeNode child : children)
        {
            child.expanded = false;
            child.notifyCollapsed();
        }
    }

    public NodeHolder getNodeHolder()
    {
        return nodeHolder;
    }

    /**
     * Also points the holder back at this node, which getView needs. A holder must be set here
     * before its getView runs, otherwise node is null when getView reads it.
     */
    public void setNodeHolder(NodeHolder holder)
    {
        this.nodeHolder = holder;
        holder.node = this;
    }

    public NodeClickListener getClickListener()
    {
        return clickListener;
    }

    public void setClickListener(NodeClickListener listener)
    {
        this.clickListener = listener;
    }

    public NodeLongClickListener getLongClickListener()
    {
        return longClickListener;
    }

    public void setLongClickListener(NodeLongClickListener listener)
    {
        this.longClickListener = listener;
    }

    public interface NodeClickListener
    {
        void onClick(TreeNode node, Object value);
    }

    public interface NodeLongClickListener
    {
        boolean onNodeLongClick(TreeNode node, Object value);
    }

    /**
     * Draws one node: its own row (createNodeView) above a vertical container that holds the
     * views of its children.
     */
    public static abstract class NodeHolder<E>
    {
        protected Context context;
        /**
         * Set by setNodeHolder, not by the constructor.
         */
        protected TreeNode node;
        private TreeView treeView;
        private int style;
        /**
         * This is the cached wrapper. Once it is set, later style changes no longer affect the
         * view.
         */
        private View view;
        /**
         * The child container, which stays null until getView first runs.
         */
        private ViewGroup itemsView;

        public NodeHolder(Context context)
        {
            this.context = context;
        }

        /**
         * Called from getView only while no view is cached, so a successful build happens once per
         * holder.
         */
        public abstract View createNodeView(TreeNode node, E value);

        /**
         * Builds the row and its child container on first use and returns the same view after.
         */
        @SuppressWarnings("unchecked")
        public View getView()
        {
            if (view != null)
                return view;
            // The unchecked cast is not checked at run time because of erasure. A value of another
            // type fails with ClassCastException only where the subclass uses it as an E.
            View nodeView = createNodeView(node, (E) node.getValue());
            LinearLayout wrapper = new LinearLayout(nodeView.getContext());
            wrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.addView(nodeView);
            // A positive style id themes the container through a ContextThemeWrapper and is also
            // passed as the defStyleAttr argument. A style of 0 keeps the row's own context.
            Context c = style > 0 ? new ContextThemeWrapper(nodeView.getContext(), style) : nodeView.getContext();
            LinearLayout items = new LinearLayout(c, null, style);
            items.setOrientation(LinearLayout.VERTICAL);
            // Starts GONE, so child views stay out of sight until the container is made visible.
            items.setVisibility(View.GONE);
            wrapper.addView(items);
            itemsView = items;
            view = wrapper;
            return view;
        }

        public ViewGroup getNodeItemsView()
        {
            // Forces the lazy build so the container exists before it is returned.
            getView();
            return itemsView;
        }

        public TreeView getTreeView()
        {
            return treeView;
        }

        public void setTreeView(TreeView treeView)
        {
            this.treeView = treeView;
        }

        public int getStyle()
        {
            return style;
        }

        /**
         * Only takes effect if set before the first getView call, since the container is built
         * once.
         */
        public void setStyle(int style)
        {
            this.style = style;
        }

        /**
         * Called when the node expands or collapses.
         */
        public void onExpandedChanged(boolean expanded)
        {
        }

        /**
         * Called when the tree binds nodes that may be expanded.
         */
        public void setExpandable(boolean expandable)
        {
        }
    }
}
