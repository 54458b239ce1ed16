/*
 * Toggles a channel row's bookmark when its revealed bookmark action is tapped. It writes the
 * inverse of the holder's bookmarked flag to the adapter's database with the current UTC time,
 * marks the row open and resets the swipe.
 */
package app.ui.adapter;

import android.view.View;

class BookmarkClickListener implements View.OnClickListener {
    final KastListAdapter.SwipeTouchListener holder;
    
    BookmarkClickListener(KastListAdapter.SwipeTouchListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.bookmarked) {
            holder.kastListAdapter.database.setBookmark(holder.kastId, 0, holder.kastListAdapter.appState.getCurrentUtcTime());
        }
        else {
            holder.kastListAdapter.database.setBookmark(holder.kastId, 1, holder.kastListAdapter.appState.getCurrentUtcTime());
        }

        holder.isOpen = true;
        holder.resetSwipe();
    }
}
