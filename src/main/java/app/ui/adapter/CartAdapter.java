/*
 * Binds a list of cart items to list rows, showing each item's added time, a running row number,
 * an HTML description in a WebView, the quantity, the unit price and a computed line total.
 * showRemoveDialog opens a confirmation whose Yes button hands this adapter and the row position
 * to RemoveItemClickListener. That listener reads and edits the items list directly, then notifies
 * the OnCartChangedListener.
 */
package app.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconButton;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.util.ArrayList;

import app.feed.CartItem;

public class CartAdapter extends BaseAdapter {

    /**
     * Held by reference from the caller and shared with RemoveItemClickListener, which removes
     * entries from it; row positions index straight into it.
     */
    ArrayList<CartItem> items;
    Context context;
    OnCartChangedListener listener;

    public CartAdapter(Context context, ArrayList<CartItem> items, OnCartChangedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CartViewHolder holder;
        View view = convertView;
        CartItem item = items.get(position);
        // A null convertView means there is no recycled row, so the layout is inflated once and
        // its child views are cached in a holder kept as the view tag; recycled rows reuse that
        // holder.
        if (view == null) {
            holder = new CartViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.shopping_bag_item, parent, false);
            holder.deleteButton = (IconButton) view.findViewById(R.id.delete_item);
            holder.addedDate = (TextView) view.findViewById(R.id.added_date);
            holder.itemCode = (TextView) view.findViewById(R.id.item_code);
            holder.itemDesc = (WebView) view.findViewById(R.id.item_desc);
            holder.quantity = (TextView) view.findViewById(R.id.item_quantity);
            holder.amount = (TextView) view.findViewById(R.id.item_amount);
            holder.totalAmount = (TextView) view.findViewById(R.id.item_total_amount);
            view.setTag(holder);
        } else {
            holder = (CartViewHolder) view.getTag();
        }
        // Set on every bind, not only at inflation, because a recycled row may now show a
        // different position.
        holder.deleteButton.setOnClickListener(new ItemClickListener2(this, position));
        holder.addedDate.setText(AppContext.instance.coreManager.formatLocalTime(item.addedDate));
        // A one-based row number, e.g. position 0 shows 1, not a value from the item.
        holder.itemCode.setText(String.valueOf(position + 1));
        holder.itemDesc.getSettings().setJavaScriptEnabled(true);
        holder.itemDesc.getSettings().setBuiltInZoomControls(true);
        holder.itemDesc.getSettings().setUseWideViewPort(true);
        holder.itemDesc.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 11) {
            holder.itemDesc.getSettings().setDisplayZoomControls(false);
        }
        // Prepends a viewport meta tag so that, together with the wide-viewport and overview
        // settings above, the description lays out at device width and is scaled to fit.
        String webData = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" + item.itemDescription;
        holder.itemDesc.loadDataWithBaseURL("", webData, "text/html", "UTF-8", "");
        holder.quantity.setText("Quantity: " + String.valueOf(item.quantity));
        String price = item.amount;
        price = "Price: " + price + " " + item.currency;
        holder.amount.setText(price);
        price = item.amount;
        // Parses the amount string on every bind and throws NumberFormatException if it is not
        // numeric; e.g. amount "12.5" and quantity 3 give 37.5, shown as "Total: 37.50" plus the
        // currency, with the decimal separator set by the default locale.
        double amt = item.quantity * Double.parseDouble(price);
        price = "Total: " + String.format("%.2f", amt) + " " + item.currency;
        holder.totalAmount.setText(price);
        return view;
    }

    final void showRemoveDialog(final int position) {
        AlertDialog.Builder removeAlert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        // Back presses and outside taps cannot dismiss the dialog, so the user must choose Yes or
        // No; No has a null listener and just closes it.
        removeAlert.setCancelable(false);
        removeAlert.setTitle("Remove");
        removeAlert.setMessage("Do you want to remove this item from Cart?");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Older platforms: invert the colours of the stock alert icon
            Drawable d = ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_alert).mutate();
            d.setColorFilter(new ColorMatrixColorFilter(new float[]{
                    -1.0f, 0, 0, 0, 255,
                    0, -1.0f, 0, 0, 255,
                    0, 0, -1.0f, 0, 255,
                    0, 0, 0, 1.0f, 0
            }));
            removeAlert.setIcon(d);
        } else {
            removeAlert.setIconAttribute(android.R.attr.alertDialogIcon);
        }
        // The listener captures the position now and acts on whatever item is at that index when
        // Yes is pressed.
        removeAlert.setPositiveButton("Yes", new RemoveItemClickListener(this, position));
        removeAlert.setNegativeButton("No", null);
        removeAlert.create().show();
    }

    private static class CartViewHolder {
        IconButton deleteButton;
        TextView addedDate;
        TextView itemCode;
        WebView itemDesc;
        TextView quantity;
        TextView amount;
        TextView totalAmount;
    }

    public interface OnCartChangedListener {
        public void onItemsChanged(boolean b);
    }
}
