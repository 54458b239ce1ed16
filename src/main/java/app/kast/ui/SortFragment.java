/*
 * Shows a channel's sortable fields as a checkable list. onCreate reads the channel id from the
 * arguments, and loadSortItems builds ChannelOption items from getSortableFields, moving default
 * fields to the front and collecting the field names in a parallel array. onCreateView passes the
 * items to a CheckableListAdapter, whose clicks go to ChannelItemClickListener. SortSelectListener
 * declares the callback for a chosen option.
 */
package app.kast.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;

import app.feed.ChannelOption;
import app.ui.adapter.CheckableListAdapter;

import java.util.ArrayList;

public class SortFragment extends Fragment {
    public interface SortSelectListener {
        public void onSortSelected(ChannelOption item, int position, long id);
    }

    /**
     * Kept in cursor order, not in sortItems order, so an index into it matches sortItems only
     * when no default field was moved up. It stays null when there are no rows.
     */
    String[] sortFieldNames=null;
    ArrayList<ChannelOption> sortItems;

    /**
     * Example: rows A, B (default), C give sortItems B, A, C but sortFieldNames A, B, C. Each
     * default row is inserted at index 0, so with several defaults the last one read ends up
     * first.
     */
    void loadSortItems(){
        sortItems=new ArrayList<ChannelOption>();
        MessageSender db = new MessageSender(getContext());
        long ch_id = channelId;
        Cursor sortOptions = db.getSortableFields(ch_id);
        // An empty cursor leaves sortItems empty and sortFieldNames null; the list then shows its
        // empty view.
        if (sortOptions.moveToFirst()) {
            sortFieldNames=new String[sortOptions.getCount()];
            int i=0;
            do {
                int isDef = sortOptions.getInt(sortOptions.getColumnIndex("isDefault"));
                if(isDef==1){
                    sortItems.add(0,new ChannelOption(
                            sortOptions.getLong(sortOptions.getColumnIndex("_id")),
                            sortOptions.getString(sortOptions.getColumnIndex("SortFieldName")),
                            sortOptions.getString(sortOptions.getColumnIndex("SortFieldDisplayText")),true));
                }
                else {
                    sortItems.add(new ChannelOption(
                            sortOptions.getLong(sortOptions.getColumnIndex("_id")),
                            sortOptions.getString(sortOptions.getColumnIndex("SortFieldName")),
                            sortOptions.getString(sortOptions.getColumnIndex("SortFieldDisplayText")),false));
                }
                sortFieldNames[i++] = sortOptions.getString(sortOptions.getColumnIndex("SortFieldName"));
            } while (sortOptions.moveToNext());
        }
        sortOptions.close();
    }

    long channelId;

    public SortFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argsBundle = getArguments();
        // getArguments() is used without a check, so arguments must be set; a missing "channelid"
        // reads as 0.
        channelId = argsBundle.getLong("channelid", 0L);
        // Loading in onCreate makes sortItems exist before onCreateView builds the adapter.
        loadSortItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sort, container, false);
        ListView drawerList = (ListView) rootView.findViewById(R.id.asc_drawerlist);
        CheckableListAdapter adapter = new CheckableListAdapter(getContext(), sortItems);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new ChannelItemClickListener(this,adapter));
        drawerList.setEmptyView(rootView.findViewById(R.id.empty));
        return rootView;
    }
}
