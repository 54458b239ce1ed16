/*
 * Click handler whose only action is asking the bookmark activity to leave delete mode.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class BookmarkRefreshListener implements View.OnClickListener {
    final BookmarkActivity activity;

    BookmarkRefreshListener(final BookmarkActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) { activity.exitDeleteMode(); }
}
