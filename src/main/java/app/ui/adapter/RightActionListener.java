package app.ui.adapter;

import android.view.View;

/**
 * Flips the row's status for the current account, then closes the row.
 */
class RightActionListener implements View.OnClickListener {
    final KastAdapter.SwipeTouchListener row;

    RightActionListener(final KastAdapter.SwipeTouchListener _row) {
        row = _row;
    }

    @Override
    public void onClick(View v) {

        // A selectable row is set to status 0; any other row is set to 1.
        if (row.selectable) {
            row.kastAdapter.database.updateKastStatus(row.kastId, 0, row.kastAdapter.settings.getAccountId());
        } else {
            row.kastAdapter.database.updateKastStatus(row.kastId, 1, row.kastAdapter.settings.getAccountId());

        }
        row.fullyOpened = true;
        row.closeRow();
    }
}
