/*
 * Ties the bookmark screen's select-all checkbox to its list, so checking or unchecking it changes
 * the selection of every entry.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.CompoundButton;

class BookmarkCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final BookmarkActivity activity;
    BookmarkCheckedListener(BookmarkActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setAllSelected(isChecked);
        // The adapter must be notified after the selection changes, or the rows keep showing their
        // old check state.
        activity.bookmarkAdapter.notifyDataSetChanged();
    }
}
