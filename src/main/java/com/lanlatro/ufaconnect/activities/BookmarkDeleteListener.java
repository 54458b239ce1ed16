/*
 * Click handler that passes the clicked view to the bookmark activity's setDeleteBar, which
 * decides how the delete bar reacts.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class BookmarkDeleteListener implements View.OnClickListener {
    final BookmarkActivity activity;

    BookmarkDeleteListener(final BookmarkActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.setDeleteBar(v);
    }
}
