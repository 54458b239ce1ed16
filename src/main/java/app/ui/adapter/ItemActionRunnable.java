/*
 * Runs a row action chosen by the flags of the InboxAdapter.SwipeTouchListener it wraps, which
 * also supplies the item ids, the adapter's context and config, and the row's views. Every branch
 * vibrates for 50 ms and updates a label. The bookmarking case toggles the stored bookmark,
 * swipeMode 1 sends an action message through MessageSender, and any other case only shows a
 * cannot-delete label in red.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.os.Vibrator;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

class ItemActionRunnable implements Runnable {
    final InboxAdapter.SwipeTouchListener holder;
    final boolean isBookmarking;

    ItemActionRunnable(InboxAdapter.SwipeTouchListener actionContext, boolean isBookmark) {
        this.holder = actionContext;
        this.isBookmarking = isBookmark;
    }

    @Override
    public void run() {
        if (this.isBookmarking) {
            AppDatabase dbitem = new MessageSender(this.holder.inboxAdapter.context);
            Vibrator v = (Vibrator) this.holder.inboxAdapter.context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
            v.vibrate(50);
            final TextView icn = this.holder.holder.bookmarkIcon;
            final TextView lbl = this.holder.holder.bookmarkTitle;

            // isOpen sets the direction of the toggle: when it is true the bookmark is cleared
            // with flag 0, otherwise it is set with flag 1. Both writes are stamped with the
            // config's current UTC time, and the icon and label follow the new state.
            if (this.holder.isOpen) {
                dbitem.setBookmark(this.holder.kastId, 0, this.holder.inboxAdapter.appConfig.getCurrentUtcTime());
                icn.setText("{fa-bookmark-o}");
                lbl.setText(this.holder.inboxAdapter.context.getResources().getString(R.string.unbookmarked));
            } else {
                dbitem.setBookmark(this.holder.kastId, 1, this.holder.inboxAdapter.appConfig.getCurrentUtcTime());
                icn.setText("{fa-bookmark}");
                lbl.setText(this.holder.inboxAdapter.context.getResources().getString(R.string.bookmarked));
            }
            // The right hidden panel loses its background once the bookmark change is shown.
            this.holder.holder.rowHiddenRight.setBackgroundResource(0);
        } else if (this.holder.swipeMode == 1) {
            AppDatabase dbitem = new MessageSender(this.holder.inboxAdapter.context);
            Vibrator v = (Vibrator) this.holder.inboxAdapter.context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
            v.vibrate(50);
            // The kastId and ownerId come from the listener; afterwards the label reports the
            // deletion in red.
            dbitem.sendActionMessage(this.holder.kastId, this.holder.ownerId, false);

            final TextView lbl = this.holder.holder.deleteTitle;
            lbl.setText(this.holder.inboxAdapter.context.getResources().getString(R.string.deleted));
            lbl.setTextColor(Color.RED);

            this.holder.holder.rowHiddenLeft.setBackgroundResource(0);
        } else {
            // This branch writes nothing to storage; it only vibrates and shows the cannot-delete
            // label.
            Vibrator v = (Vibrator) this.holder.inboxAdapter.context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
            v.vibrate(50);

            final TextView lbl = this.holder.holder.deleteTitle;
            lbl.setText(this.holder.inboxAdapter.context.getResources().getString(R.string.cant_deleted));
            lbl.setTextColor(Color.RED);
            this.holder.holder.rowHiddenLeft.setBackgroundResource(0);
        }
    }
}
