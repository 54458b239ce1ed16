/*
 * Lists DirectoryFilter entries as checkbox rows grouped under a name header, and tracks checks in
 * a boolean array parallel to the list. Each bind attaches a FilterCheckListener for its position,
 * which writes both that array and the filter's selected flag. The checkbox is then set from the
 * array. The header text shows only on the first row of each run of equal groupName values.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.feed.DirectoryFilter;

import com.lanlatro.ufaconnect.R;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
    ArrayList<DirectoryFilter> selectedItems;
    /**
     * Sized once from the list in the constructor. Index i holds the check state of items[i], so
     * the list must not change size afterwards.
     */
    boolean[] checked;
    ArrayList<DirectoryFilter> items;
    Context context;

    /**
     * The last bound holder and row, overwritten on every getView call.
     */
    FilterViewHolder holder;
    View rowView;

    public FilterAdapter(Context context, ArrayList<DirectoryFilter> filters) {
        this.context = context;
        this.items = filters;
        checked = new boolean[items.size()];
        this.selectedItems = new ArrayList<>();
    }

    public ArrayList<DirectoryFilter> getItems() {
        return this.items;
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
        // The id is the first index whose element equals the item, which is position unless an
        // equal filter appears earlier.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = new FilterViewHolder();

        DirectoryFilter filter = items.get(position);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            rowView = new View(context);
            rowView = inflater.inflate(R.layout.directory_filter_item, parent, false);

            holder.nameView = (TextView) rowView.findViewById(R.id.filter_name);
            holder.valueCheck = (CheckBox) rowView.findViewById(R.id.filter_value);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (FilterViewHolder) rowView.getTag();
        }

        // An empty displayName falls back to the group name.
        if (filter.displayName.isEmpty()) {
            holder.nameView.setText(filter.groupName);
        } else {
            holder.nameView.setText(filter.displayName);
        }

        // Group header only on the first filter of each group
        if (position == 0) {
            holder.nameView.setVisibility(View.VISIBLE);
        } else if (items.get(position - 1).groupName.equals(filter.groupName)) {
            // e.g. groups A, A, B give a visible, a hidden and a visible header. Rows must arrive
            // ordered by group for each group to get a single header.
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
        }

        holder.valueCheck.setText(filter.valueText);
        // The new listener replaces the one for the row's previous position before setChecked
        // runs. Restoring the state on a recycled row therefore writes to this position, not to
        // the one the row showed before.
        holder.valueCheck.setOnCheckedChangeListener(new FilterCheckListener(this, position));

        if (checked[position]) {
            holder.valueCheck.setChecked(true);
        } else {
            holder.valueCheck.setChecked(false);
        }
        return rowView;
    }

    public class FilterViewHolder {
        TextView nameView;
        CheckBox valueCheck;
    }
}
