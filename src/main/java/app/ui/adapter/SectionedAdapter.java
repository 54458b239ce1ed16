/*
 * Wraps a ChannelAdapter for a grid RecyclerView and inserts titled header rows between its items.
 * setSections turns each section's start, an index into the inner data, into a position in the
 * combined list. Header positions are kept in a SparseArray, and every other position maps back to
 * an inner position by subtracting the headers at or before it. The constructor registers a data
 * observer on the inner adapter and installs a span lookup so headers fill a whole grid row.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;

import java.util.Arrays;

public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Headers use view type 0. Inner view types are shifted up by one in getItemViewType and back
     * down in onCreateViewHolder, so they cannot collide with it.
     */
    private static final int TYPE_HEADER = 0;

    private SparseArray<Section> sectionHeaders = new SparseArray<>();
    private Context context;
    ChannelAdapter innerAdapter;
    private RecyclerView recyclerView;

    /**
     * When false the adapter reports zero items, hiding headers and data alike.
     */
    boolean enabled = true;

    public SectionedAdapter(Context context, ChannelAdapter innerAdapter, RecyclerView recyclerView) {
        this.context = context;
        this.innerAdapter = innerAdapter;
        this.recyclerView = recyclerView;

        innerAdapter.registerAdapterDataObserver(new ListDataObserver(this));

        // The RecyclerView must already have a GridLayoutManager, or this cast throws.
        GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(this, layoutManager));
    }

    boolean isHeader(int position) {
        return sectionHeaders.get(position) != null;
    }

    private int getDataPosition(int sectionedPosition) {
        // a section header has no data position (RecyclerView.NO_POSITION)
        if (isHeader(sectionedPosition)) return RecyclerView.NO_POSITION;

        // else return the position of the data by counting the number of header above
        int offset = 0;
        // SparseArray keeps keys in ascending order, so the loop can stop at the first header past
        // the position. With headers at 0 and 4, position 5 subtracts 2 to give 3, and position 2
        // subtracts 1 to give 1.
        for (int i = 0; i < sectionHeaders.size(); i++) {
            if (sectionHeaders.valueAt(i).position > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : innerAdapter.getItemViewType(getDataPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_section_item, parent, false);
            return new HeaderHolder(view);
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }

    @Override
    public int getItemCount() {
        return enabled ? (innerAdapter.getItemCount() + sectionHeaders.size()) : 0;
    }

    /**
     * Sorts the caller's array in place and writes each Section's position field, so the passed
     * objects themselves are changed.
     */
    public void setSections(SectionedAdapter.Section[] sections) {
        // clear the array to remove the previous sections
        sectionHeaders.clear();
        // sort the sections
        Arrays.sort(sections, new SectionComparator(this));
        // offset is used to count the number of sections which already has added to the adapter
        int offset = 0;
        // loop thru the array of sections and add them to the sectionHeaders array
        for (SectionedAdapter.Section section : sections) {
            // Each earlier header pushes later ones down by one. Starts 0 and 3 give positions 0
            // and 4; starts 0, 3 and 3 give 0, 4 and 5.
            section.position = section.start + offset;
            sectionHeaders.append(section.position, section);
            ++offset;
        }
        // A full refresh is needed because every position after a header may have shifted.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.titleView.setText(sectionHeaders.get(position).title);

            // Headers other than the first get a 20px top gap and the first gets none. Fresh
            // params are set each time, because a recycled holder may have been used for the other
            // case.
            if(position!=0){
                RecyclerView.LayoutParams margins = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                margins.setMargins(0, 20, 0, 0);
                headerHolder.titleView.setLayoutParams(margins);
            } else {
                RecyclerView.LayoutParams margins = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                margins.setMargins(0, 0, 0,0);
                headerHolder.titleView.setLayoutParams(margins);
            }
        } else {
            // The inner adapter's holders must be ChannelAdapter.ChannelViewHolder, or this cast
            // throws.
            innerAdapter.onBindViewHolder((ChannelAdapter.ChannelViewHolder) holder, getDataPosition(position));
        }
    }

    /**
     * start is an index into the inner adapter's data; position is filled in by setSections.
     */
    public static class Section {
        int start;
        int position;
        CharSequence title;

        public Section(int start, CharSequence title) {
            this.start = start;
            this.title = title;
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        private HeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_header_title);
        }
    }
}
