/*
 * Clear-button handler for the document search: it empties the search text and filteredDocs, then
 * rebinds the file list to a new adapter over allDocs so all documents are listed again.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.EditText;

import app.ui.adapter.FileListAdapter;
import com.lanlatro.ufaconnect.R;

class DocSearchClearListener implements View.OnClickListener {
    final DocBrowserActivity activity;

    DocSearchClearListener(final DocBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((EditText) activity.findViewById(R.id.doc_search_txt)).setText("");
        activity.filteredDocs.clear();
        activity.adapter = new FileListAdapter(activity.activity, activity.allDocs);
        activity.fileList.setAdapter(activity.adapter);
    }
}
