/*
 * Adapts an array of ChoiceItem to a spinner and shows each item's label in Android's standard
 * spinner layouts. The drop-down reuses recycled text views, while the closed view inflates a new
 * one on each call. Item ids come from the items themselves.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.feed.ChoiceItem;

public class ItemSpinnerAdapter extends BaseAdapter {

    private ChoiceItem[] items;
    private Context context;

    public ItemSpinnerAdapter(Context context, ChoiceItem[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array counts as empty; the other methods index the array directly.
        return (items == null) ? 0 : items.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            textView = (TextView) inflater
                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        } else {
            // A recycled view is taken to be the TextView this method inflated earlier.
            textView = (TextView) convertView;
        }

        textView.setText(this.items[position].label);
        return textView;
    }

    @Override
    public Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public long getItemId(int position) {
        return this.items[position].id;
    }

    @Override
    public TextView getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the layout is inflated with no parent, so each call builds a
        // fresh view.
        TextView textView = (TextView) View.inflate(context, android.R.layout.simple_spinner_item,
                null);

        textView.setText(this.items[position].label);
        return textView;
    }
}
