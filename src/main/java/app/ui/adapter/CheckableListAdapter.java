/*
 * Backs a single-choice list of ChannelOption rows, each drawn as a one-line text item, with a
 * check-mark drawable on the right of the chosen row. getView marks the row whose index equals
 * selectedPosition and remembers that row's TextView. select records the new index and, when it
 * can, moves the mark straight from the remembered view to the clicked one without waiting for a
 * redraw.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;

import app.feed.ChannelOption;

import java.util.ArrayList;

public class CheckableListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChannelOption> items;

    /**
     * Index of the checked row; it starts at 0, so the first row shows the mark before any call to
     * select.
     */
    private int selectedPosition = 0;
    private View selectedView;

    public CheckableListAdapter(Context ctx, ArrayList<ChannelOption> list)
    {
        context = ctx;
        items = list;
    }

    public void select(int i, View v)
    {
        selectedPosition = i;
        // The immediate swap only runs once getView has stored a selectedView and the clicked view
        // is a different TextView; otherwise only the index changes and the mark follows on the
        // next getView pass. Any exception during the swap is swallowed.
        if(v != null && selectedView != null && v != selectedView && v instanceof TextView)
        {
            try {
                ((TextView)selectedView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                selectedView = v;
            }catch(Exception e) { }
        }
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows.
        if(items != null && !items.isEmpty())
            return items.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        if(items != null && !items.isEmpty())
            return items.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        if(items != null && !items.isEmpty())
            return items.get(i).id;
        else
            return 0;
    }

    // Basic view holder.
    private static class SelectableViewHolder {
        TextView text;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectableViewHolder holder;
        if(view == null)
        {
            // New view.
            holder = new SelectableViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            holder.text = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        }
        else
        {
            holder = (SelectableViewHolder)view.getTag();
        }
        // Perform the text assignment.
        holder.text.setText(items.get(i).title);
        // A non-empty subtitle replaces the title, so a row shows only one of the two.
        if(!items.get(i).subtitle.isEmpty())
        {
            holder.text.setText(items.get(i).subtitle);
        }
        // Show the check mark on the selected row.
        if(selectedPosition == i)
        {
            holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            selectedView = holder.text;
        }
        else
        {
            holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return view;
    }
}
