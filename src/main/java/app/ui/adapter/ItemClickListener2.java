/*
 * Opens the cart adapter's remove dialog for a row. The position is captured when the listener is
 * created, not read at click time.
 */
package app.ui.adapter;

import android.view.View;

/*
* Handles clicks on a cart item
* */
class ItemClickListener2 implements View.OnClickListener
{
    final CartAdapter parent;
    final int position;

    ItemClickListener2(CartAdapter parent, int position)
    {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        parent.showRemoveDialog(position);
    }
}
