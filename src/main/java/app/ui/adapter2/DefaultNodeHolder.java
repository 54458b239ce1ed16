package app.ui.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.feed.TreeNode;

public class DefaultNodeHolder extends TreeNode.NodeHolder<Object> {

  @Override
  public View createNodeView(TreeNode node, Object value) {
    // Shows the value's string form; a null value is shown as "null".
    final TextView itemButton = new TextView(context);
    itemButton.setText(String.valueOf(value));
    return itemButton;
  }

  @Override
  public void onExpandedChanged(boolean selected) {
    // Unused
  }

  protected DefaultNodeHolder() {
    super(null);
  }

  /**
   * The constructor TreeView calls by reflection when a node has no holder of its own.
   */
  public DefaultNodeHolder(Context context) {
    super(context);
  }

}
