/*
 * Shows the filters stored for one channel form and reports the user's choice to the host
 * activity. Channel and form ids come from the fragment arguments, and the filter rows come from
 * MessageSender. Apply sends only the selected filters, while cancel sends null. When no filters
 * are found, both buttons are hidden and the empty view is shown.
 */
package app.kast.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.feed.DirectoryFilter;
import app.ui.adapter.FilterAdapter;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;

import java.util.ArrayList;

public class FormFilterFragment extends Fragment implements View.OnClickListener{
    ListView filterList;
    long channelId, formId;
    ArrayList<DirectoryFilter> filterItems;
    FilterAdapter filterAdapter;

    /**
     * Contract for the host activity, which receives the selected filters on apply or null on
     * cancel. It is reached by casting getActivity(), so the host must implement it.
     */
    public interface FilterCallback {

        void onFilterApplied(ArrayList<DirectoryFilter> values);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; missing keys default the ids to 0.
        channelId=getArguments().getLong("channelid",0);
        formId=getArguments().getLong("formid",0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter, container, false);

        filterList=(ListView) rootView.findViewById(R.id.lv_form_filter);
        MessageSender lsdb=new MessageSender(getActivity());
        filterItems=lsdb.getChannelFormFilters(channelId,formId);

        // A null result leaves the list without an adapter and hides both buttons, so onClick
        // cannot reach filterAdapter while it is null.
        if(filterItems!=null){
            filterAdapter = new FilterAdapter(getContext(), filterItems);
            filterList.setAdapter(filterAdapter);
            rootView.findViewById(R.id.apply_action).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cancel_action).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.apply_action).setVisibility(View.GONE);
            rootView.findViewById(R.id.cancel_action).setVisibility(View.GONE);
        }
        filterList.setEmptyView(rootView.findViewById(R.id.empty));
        rootView.findViewById(R.id.apply_action).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_action).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.apply_action:
                ArrayList<DirectoryFilter> filterItems = filterAdapter.getItems();
                ArrayList<DirectoryFilter> filterSelected = new ArrayList<>();
                // Keeps only rows whose selected flag is set; an empty list is sent when nothing
                // is ticked.
                for(DirectoryFilter filter : filterItems){
                    if(filter.selected)
                        filterSelected.add(filter);
                }
                ((FilterCallback) getActivity()).onFilterApplied(filterSelected);
                break;
            case R.id.cancel_action:
                ((FilterCallback) getActivity()).onFilterApplied(null);
                break;
        }
    }
}
