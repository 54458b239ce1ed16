package app.ui.adapter;

import android.view.View;

class LeftActionListener implements View.OnClickListener {
    final KastAdapter.SwipeTouchListener row;

    LeftActionListener(final KastAdapter.SwipeTouchListener _row) {
        row = _row;
    }

    @Override
    public void onClick(View v) {
        row.fullyOpened = true;
        // Clears this kast's flag within its group, then closes the row.
        row.kastAdapter.database.setKastFlag(row.kastId, row.groupId, false);
        row.closeRow();
    }
}
