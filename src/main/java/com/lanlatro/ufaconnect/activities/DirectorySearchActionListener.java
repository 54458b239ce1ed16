/*
 * Keyboard action handler for the directory search field: only the search action runs
 * onSearchClick and consumes the event; any other action returns false so the field's default
 * handling goes on.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DirectorySearchActionListener implements TextView.OnEditorActionListener {
    final DirectoryActivity activity;

    DirectorySearchActionListener(final DirectoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH)
            return false;
        activity.onSearchClick(v);

        return true;
    }
}
