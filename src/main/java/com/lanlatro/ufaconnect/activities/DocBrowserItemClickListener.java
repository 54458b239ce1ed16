/*
 * Returns the tapped document to the caller as a URI and closes the browser.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import app.feed.Notice;

class DocBrowserItemClickListener implements AdapterView.OnItemClickListener {
    final DocBrowserActivity activity;

    DocBrowserItemClickListener(DocBrowserActivity activity) {
        this.activity    = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the list's adapter at the tapped position, so the adapter must hold
        // Notice objects.
        Notice n = ((Notice) activity.fileList.getAdapter().getItem(position));

        Intent i = new Intent();
        // The notice body is parsed as the URI that goes back in the result.
        i.setData(Uri.parse(n.body));
        // The result is set before finish, so the caller receives RESULT_OK with this data.
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }
}
