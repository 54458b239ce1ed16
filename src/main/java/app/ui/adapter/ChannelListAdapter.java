/*
 * Adapts a list of form assets for an AdapterView, drawing each row as a FormCellView that fills
 * itself through bindCell. Rows are recycled by keeping the cell in a small holder stored as the
 * view tag, so a reused row is just rebound with the asset at its new position. A null or empty
 * list counts as zero rows.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.feed.FormAsset;

import com.lanlatro.ufaconnect.views.FormCellView;

import java.util.ArrayList;

public class ChannelListAdapter extends BaseAdapter
{
    Context context;
    ArrayList<FormAsset> items;

    public ChannelListAdapter(Context context, ArrayList<FormAsset> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        if(items != null && !items.isEmpty())
            return items.size();

        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        if(isEmpty())
            return null;

        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // BaseAdapter.isEmpty() is getCount() == 0, so a null list returns id 0 instead of
        // throwing; otherwise the asset's version is the id.
        if(isEmpty())
            return 0;

        return items.get(position).version;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ChannelListViewHolder holder;
        View rowView = convertView;

        if(convertView == null)
        {
            holder = new ChannelListViewHolder();
            FormCellView view = new FormCellView(context);
            rowView = view;
            holder.itemView = view;
            rowView.setTag(holder);
        }
        else
        {
            holder = (ChannelListViewHolder) convertView.getTag();
        }

        holder.itemView.bindCell(items.get(position));

        return rowView;
    }

    private static class ChannelListViewHolder
    {
        FormCellView itemView;
    }
}
