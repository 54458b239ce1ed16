/*
 * Click handler that commits a bookmark deletion: it removes the selected entries, rebuilds the
 * adapter's list from a fresh load, then leaves delete mode.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class BookmarkSaveListener implements View.OnClickListener {
    final BookmarkActivity activity;

    BookmarkSaveListener(final BookmarkActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.deleteSelected();
        // Clearing first keeps old entries from sitting beside the reloaded bookmarks.
        activity.bookmarkAdapter.items.clear();
        activity.bookmarkAdapter.items.addAll(activity.loadBookmarks());
        activity.exitDeleteMode();
    }
}
