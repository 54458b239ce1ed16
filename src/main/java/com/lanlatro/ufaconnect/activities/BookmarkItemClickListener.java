/*
 * Opens the tapped bookmark in KastActivity and waits for a result.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final BookmarkActivity activity;
    BookmarkItemClickListener(BookmarkActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intnt = new Intent(view.getContext(), KastActivity.class);
        // Passes the row id, not the position, as the kast id, so the adapter's ids must be kast
        // ids.
        intnt.putExtra("kastID", id);
        // 0 is stored as an int extra, while kastID is a long.
        intnt.putExtra("channelID", 0);
        intnt.putExtra("requestFrom", "Bookmark");
        // Request code 2 lets the bookmark screen tell this result apart in its result handling.
        activity.startActivityForResult(intnt, 2);
    }
}
