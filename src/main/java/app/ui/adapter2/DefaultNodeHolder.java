package app.ui.adapter2;

import android.view.View;
import android.widget.TextView;

import app.feed.TreeNode;

public class DefaultNodeHolder extends TreeNode.NodeHolder<Object> {

  @Override
  public View createView(TreeNode node, Object value) {
    // Shows the value's string form; a null value is shown as "null".
    final TextView itemButton = new TextView(context);
    itemButton.setText(String.valueOf(value));
    return itemButton;
  }

  @Override
  public void onSelectionChanged(boolean selected) {
    // Unused
  }

  protected DefaultNodeHolder() {
    super(null);
  }

}
