/*
 * Handles the Yes button of the cart removal dialog. It sends the item's id, code, bag id, line
 * total and the current count to MessageSender, then updates the adapter's list, its listener and
 * shows a toast.
 */
package app.ui.adapter;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class RemoveItemClickListener implements DialogInterface.OnClickListener {
    final CartAdapter cartAdapter;
    final int position;

    RemoveItemClickListener(final CartAdapter cartAdapter, final int position) {
        this.cartAdapter = cartAdapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The line total sent with the request, e.g. amount "10.5" times quantity 2 gives "21.0";
        // getCount is read before the removal, so the count still includes this item.
        double amt = Double.parseDouble(cartAdapter.items.get(position).amount) * cartAdapter.items.get(position).quantity;
        String amount = String.valueOf(amt);
        MessageSender sender = new MessageSender(cartAdapter.context);
        // The list entry is only dropped once the stored cart item was removed
        if (sender.removeFromCart(
                cartAdapter.items.get(position).id,
                cartAdapter.items.get(position).itemCode,
                cartAdapter.items.get(position).shoppingBagId,
                amount, cartAdapter.getCount())) {
            cartAdapter.items.remove(cartAdapter.items.get(position));
            cartAdapter.notifyDataSetChanged();
            cartAdapter.listener.onItemsChanged(cartAdapter.items.size() > 0);
            AppContext.instance.coreManager.showToast("Item removed Successfully.", Toast.LENGTH_SHORT);
        }
    }
}
