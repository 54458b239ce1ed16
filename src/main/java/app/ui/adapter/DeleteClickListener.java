/*
 * On tap, marks the row open and sends the delete action message for the row's kast and group ids
 * through the adapter's database, then resets the swipe.
 */
package app.ui.adapter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final KastListAdapter.SwipeTouchListener holder;
    
    DeleteClickListener(KastListAdapter.SwipeTouchListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.isOpen = true;

        holder.kastListAdapter.database.sendActionMessage(holder.kastId, holder.groupId, false);
        holder.resetSwipe();
    }
}
