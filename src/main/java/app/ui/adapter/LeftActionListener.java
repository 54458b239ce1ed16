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
        // Sends the kast's delete action for its group, then closes the row.
        row.kastAdapter.database.sendActionMessage(row.kastId, row.groupId, false);
        row.closeRow();
    }
}
