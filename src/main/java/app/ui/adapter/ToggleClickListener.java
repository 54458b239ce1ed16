/*
 * Click handler for a swipe row. It sets the kast's bookmark to 0 when the row is open and to 1
 * otherwise, stamped with the current UTC time, then marks the row revealed and resets it.
 */
package app.ui.adapter;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

    final InboxAdapter.SwipeTouchListener holder;

    ToggleClickListener(InboxAdapter.SwipeTouchListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.isOpen) {
            holder.inboxAdapter.kastSender.setBookmark(holder.kastId, 0, holder.inboxAdapter.appConfig.getCurrentUtcTime());
        } else {
            holder.inboxAdapter.kastSender.setBookmark(holder.kastId, 1, holder.inboxAdapter.appConfig.getCurrentUtcTime());
        }

        holder.revealed = true;
        holder.resetRow();
    }
}
