/*
 * Feeds a RecyclerView of ThumbMediaPlayer cells from a list of media items, where each item's own
 * selected flag records whether it is picked. On each bind the cell's player gets the whole list
 * and the position, plus a listener that wraps this adapter. clearSelection resets every flag, the
 * shared static selection mode and the count together.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.views.ThumbMediaPlayer;

import java.util.ArrayList;

import app.feed.MediaItem2;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    ArrayList<MediaItem2> items;
    SelectionListener listener;
    Context context;
    /**
     * Reported by getSelectedCount and zeroed by clearSelection; it is not derived from the items'
     * selected flags.
     */
    int selectedCount = 0;

    public GalleryAdapter(Context context, ArrayList<MediaItem2> items, SelectionListener listener) {
        this.listener = listener;
        this.context = context;
        this.items = items;
    }

    /**
     * Swaps in a new list (null is allowed and counts as empty) and redraws every cell.
     */
    public void setItems(ArrayList<MediaItem2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).selected) {
                    items.get(i).selected = false;
                    // Only cells whose flag actually changed are redrawn.
                    notifyItemChanged(i);
                }
            }
        }
        // This is a static field, so leaving selection mode affects every ThumbMediaPlayer, not
        // just this adapter's cells.
        ThumbMediaPlayer.selectionMode = false;
        selectedCount = 0;
    }

    public MediaItem2[] getSelectedItems() {
        // Returns null when there is no list but an empty array when nothing is selected, so
        // callers must handle both cases.
        if (items == null) return null;
        ArrayList<MediaItem2> localList = new ArrayList<MediaItem2>();
        for (MediaItem2 feed : items) {
            if (feed.selected) {
                localList.add(feed);
            }
        }
        MediaItem2[] feeds = new MediaItem2[localList.size()];
        for (int i = 0; i < localList.size(); i++) {
            feeds[i] = localList.get(i);
        }
        return feeds;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int i) {
        holder.player.setMediaAt(items, null, i, true);
        holder.player.setSelectionListner(new MediaPlayerListener(this));
    }


    @Override
    public GalleryAdapter.GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_cell, viewGroup, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        ThumbMediaPlayer player;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            player = (ThumbMediaPlayer) itemView.findViewById(R.id.country_photo);
        }

    }

    public interface SelectionListener {
        public void onPositionSelected(int position);

        public void onItemSelected(MediaItem2 item2);
    }
}
