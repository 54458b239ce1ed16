/*
 * Runs the document search and, when the query is empty, shows the full document list again.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import app.ui.adapter.FileListAdapter;

class DocBrowserClickListener implements View.OnClickListener {
    final DocBrowserActivity t;

    DocBrowserClickListener(DocBrowserActivity t) {
        this.t    = t;
    }

    @Override
    public void onClick(View v) {
        // The filtered list is cleared before the search runs.
        t.filteredDocs.clear();
        t.onSearchClick(v);
        // query is read after onSearchClick, so this checks the value that the search call left
        // behind.
        if(t.query.equals("")) {
            // A new adapter over allDocs replaces the filtered one.
            t.adapter = new FileListAdapter(t.activity, t.allDocs);
            t.fileList.setAdapter(t.adapter);
        }
    }
}
