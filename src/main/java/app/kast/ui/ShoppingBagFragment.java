/*
 * Shows the shopping bag stored in the database as a list and runs payment for it. onCreateView
 * inflates the layout, and setupBag loads the cart rows; loading also sets shoppingBagId, which
 * updatePayButton and PayClickListener then use to read the total and record the transaction. The
 * adapter reports cart changes through ShoppingBagCallback so the pay bar follows the cart, and
 * the payment screen's result returns to onActivityResult under request code 301.
 */
package app.kast.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import app.feed.CartItem;
import app.ui.adapter.CartAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingBagFragment extends Fragment
{

    View rootView;
    /**
     * Stays 0 until loadBagItems reads a row; with an empty bag the pay bar is hidden.
     */
    long shoppingBagId = 0;
    ListView list;
    CartAdapter adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, for example from a back press, is ignored.
        if (requestCode == 301 && data != null)
        {
            // A missing status reads as 0 and takes the default branch. Status 1 shows success and
            // leaves the screen, 3 shows the returned message in a dialog, and any other value,
            // for example 2, shows the failure toast; placing the default label before case 3 does
            // not change matching.
            int paymentStatus = data.getIntExtra("paymentStatus", 0);
            switch (paymentStatus)
            {
                case 1:
                    AppContext.instance.coreManager.showToast("Payment Successful.", Toast.LENGTH_SHORT);
                    getActivity().onBackPressed();
                    break;
                default:
                    AppContext.instance.coreManager.showToast("Payment Unsuccessful", Toast.LENGTH_SHORT);
                    break;
                case 3:
                    String statusMessage = data.getStringExtra("statusMessage");
                    showStatus(statusMessage);
                    break;
            }
        }
    }


    /**
     * Shows the message in a dialog whose OK button has no listener, so pressing it only closes
     * the dialog.
     */
    private void showStatus(String status)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("Status");
        builder.setMessage(status);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_shopping_bag, container, false);
        setupBag();
        return rootView;
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Needs rootView to be inflated first. It wires the list and its empty view, styles the pay
     * button and sets its click handler.
     */
    private void setupBag()
    {
        list = (ListView) rootView.findViewById(R.id.transaction_list);
        list.setEmptyView(rootView.findViewById(android.R.id.empty));
        ViewUtils.applyViewStyle(rootView.findViewById(R.id.btn_pay), 3);
        ArrayList<CartItem> carts = loadBagItems();
        adapter = new CartAdapter(getActivity(), carts, new ShoppingBagCallback(this));
        list.setAdapter(adapter);
        // The pay bar starts from the loaded count, so a bag with 0 items starts with it hidden.
        updatePayButton(carts.size() > 0);

        rootView.findViewById(R.id.btn_pay).setOnClickListener(new PayClickListener(this));

    }

    /**
     * Shows the pay bar with the bag's total read from the database again on each call, or hides
     * it.
     */
    public void updatePayButton(boolean itemAdded)
    {
        if (itemAdded)
        {
            rootView.findViewById(R.id.rl_pay_btn).setVisibility(View.VISIBLE);
            String paymentAmount = new MessageSender(getActivity()).getPaymentAmount(shoppingBagId, true);
            ((TextView) rootView.findViewById(R.id.tp_amount)).setText(paymentAmount);
        } else
        {
            rootView.findViewById(R.id.rl_pay_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Turns each cart item into a JSON object for the payment bundle. totalamount is amount times
     * quantity, so amount "2.50" with quantity 4 gives "10.0".
     */
    public String buildItemsJson(ArrayList<CartItem> cartItems)
    {
        JSONArray itemsArray = new JSONArray();
        for (CartItem item : cartItems)
        {
            JSONObject itemJson = new JSONObject();
            try
            {
                itemJson.put("amount", item.amount);
                itemJson.put("quantity", item.quantity);
                itemJson.put("itemcode", item.itemCode);
                itemJson.put("currency", item.currency);
                itemJson.put("productdesc", item.itemDescription);
                itemJson.put("dateadded", item.addedDate);
                double itemTotal = Double.parseDouble(item.amount) * item.quantity;
                try
                {
                    itemJson.put("totalamount", String.valueOf(itemTotal));
                } catch (JSONException e)
                {
                    // the item is sent without a total
                }
            } catch (JSONException e)
            {
                // the item is sent with the fields written so far
            }
            itemsArray.put(itemJson);
        }
        return itemsArray.toString();
    }

    /**
     * Reads each row of the shopping bag cursor into a CartItem, in cursor order, and takes
     * shoppingBagId from the first row. An empty cursor returns an empty list and leaves
     * shoppingBagId unchanged.
     */
    final ArrayList<CartItem> loadBagItems()
    {
        ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
        MessageSender threadDatabase = new MessageSender(AppContext.instance);
        Cursor cursor = threadDatabase.getShoppingBag();
        if (cursor.moveToFirst())
        {
            shoppingBagId = cursor.getLong(cursor.getColumnIndex("ShoppingBagId"));
            do
            {
                cartItems.add(new CartItem(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getLong(cursor.getColumnIndex("ShoppingBagId")),
                        cursor.getString(cursor.getColumnIndex("ItemCode")),
                        cursor.getString(cursor.getColumnIndex("ItemDescription")),
                        cursor.getString(cursor.getColumnIndex("AddedDate")),
                        cursor.getInt(cursor.getColumnIndex("Quantity")),
                        cursor.getString(cursor.getColumnIndex("Amount")),
                        cursor.getInt(cursor.getColumnIndex("Status")),
                        cursor.getString(cursor.getColumnIndex("Currency"))));
                // The loop body runs first because moveToFirst has already placed the cursor on a
                // row; the loop ends once moveToNext moves past the last row.
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        return cartItems;
    }

}
