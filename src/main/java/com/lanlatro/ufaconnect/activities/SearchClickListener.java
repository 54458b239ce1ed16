/*
 * Runs a search from the asc_searchText field on click, only when the trimmed text is non-empty.
 * performSearch receives the untrimmed text, so "  " does nothing while " ab" is searched as "
 * ab".
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;

class SearchClickListener implements View.OnClickListener {

    final SearchActivity activity;

    SearchClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!((TextView) activity.findViewById(R.id.asc_searchText)).getText().toString().trim().isEmpty()) {
            activity.performSearch(((TextView) activity.findViewById(R.id.asc_searchText)).getText().toString());
        }
    }
}
