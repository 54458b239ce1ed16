/*
 * Keyboard action handler for the document search field that reacts only to the search action and
 * returns false for any other.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.ui.adapter.FileListAdapter;

class DocSearchActionListener implements TextView.OnEditorActionListener {
    final DocBrowserActivity activity;

    DocSearchActionListener(final DocBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH)
            return false;
        // filteredDocs is emptied before onSearchClick runs, so that call starts from an empty
        // list.
        activity.filteredDocs.clear();
        activity.onSearchClick(v);
        // When query is empty after the search, a new adapter over allDocs replaces the list so
        // every document shows again.
        if (activity.query.equals("")) {
            activity.adapter = new FileListAdapter(activity.activity, activity.allDocs);
            activity.fileList.setAdapter(activity.adapter);
        }

        return true;
    }
}
