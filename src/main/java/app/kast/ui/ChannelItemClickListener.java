/*
 * Handles a tap in the sort list by marking the row in the adapter and reporting the chosen sort
 * item, its position and its row ID to the host activity.
 */
package app.kast.ui;

import android.view.View;
import android.widget.AdapterView;

import app.ui.adapter.CheckableListAdapter;

class ChannelItemClickListener implements AdapterView.OnItemClickListener
{
    final SortFragment       owner;
    final CheckableListAdapter itemAdapter;

    ChannelItemClickListener(SortFragment owner, CheckableListAdapter itemAdapter)
    {
        this.owner       = owner;
        this.itemAdapter = itemAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long ID)
    {
        // A null adapter skips only the marking, but the host activity must implement
        // SortSelectListener or the cast below fails.
        if(itemAdapter != null)itemAdapter.select(position, view);

        ((SortFragment.SortSelectListener)owner.getActivity()).
                onSortSelected(owner.sortItems.get(position), position, ID);
    }
}
