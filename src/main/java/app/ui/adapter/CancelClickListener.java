/*
 * Click handler for one swipe row. It marks the row revealed, sends an action message with false
 * for the row's kast and owner ids, and then resets the row.
 */
package app.ui.adapter;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final InboxAdapter.SwipeTouchListener holder;

    CancelClickListener(InboxAdapter.SwipeTouchListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.revealed = true;
        holder.inboxAdapter.kastSender.sendActionMessage(holder.kastId, holder.ownerId, false);
        holder.resetRow();
    }
}
