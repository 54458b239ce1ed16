/*
 * Handles a row's right action: it toggles the kast's bookmark in the adapter's database with the
 * current UTC time, then marks the row fully opened and closes it.
 */
package app.ui.adapter;

import android.view.View;

class RightActionListener implements View.OnClickListener {
    final KastAdapter.SwipeTouchListener row;

    RightActionListener(final KastAdapter.SwipeTouchListener _row) {
        row = _row;
    }

    @Override
    public void onClick(View v) {

        // A bookmarked (selectable) row is unbookmarked (0); any other row is bookmarked (1).
        if (row.selectable) {
            row.kastAdapter.database.setBookmark(row.kastId, 0, row.kastAdapter.settings.getCurrentUtcTime());
        } else {
            row.kastAdapter.database.setBookmark(row.kastId, 1, row.kastAdapter.settings.getCurrentUtcTime());

        }
        row.fullyOpened = true;
        row.closeRow();
    }
}
