/*
 * Runnable that applies a finished swipe action on a channel list row. When bookmarked is true it
 * toggles the row's bookmark through a new MessageSender, vibrates for 50 ms and swaps the icon
 * and label on the right-hand hidden row to match. Otherwise it sends the delete action message
 * when the row allows deletion, or only shows the cannot-delete label in red. Either branch then
 * clears the background of the hidden row it changed. It changes views through holder.holder, so
 * it has to run on the thread that owns those views.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

class ChannelActionTask implements Runnable {
    final KastListAdapter.SwipeTouchListener holder;
    /**
     * Selects the branch: true is the right-side bookmark action, false is the left-side delete
     * action.
     */
    final boolean bookmarked;

    ChannelActionTask(KastListAdapter.SwipeTouchListener holder, boolean bookmarked) {
        this.holder = holder;
        this.bookmarked = bookmarked;
    }

    @Override
    public void run() {
        if (bookmarked) {
            AppDatabase sdb = new MessageSender(holder.kastListAdapter.context);
            Vibrator v = (Vibrator) holder.kastListAdapter.context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(50);

            TextView bookmarkIcon = holder.holder.bookmarkIcon;
            TextView bookmarkLabel = holder.holder.bookmarkTitle;

            // holder.bookmarked is the state before this action, so true writes 0 and shows the
            // outline icon, while false writes 1 and shows the filled icon.
            if (holder.bookmarked) {
                sdb.setBookmark(holder.kastId, 0, holder.kastListAdapter.appState.getCurrentUtcTime());
                bookmarkIcon.setText("{fa-bookmark-o}");
                bookmarkLabel.setText(holder.kastListAdapter.context.getResources().getString(R.string.unbookmarked));
            }
            else {
                sdb.setBookmark(holder.kastId, 1, holder.kastListAdapter.appState.getCurrentUtcTime());
                bookmarkIcon.setText("{fa-bookmark}");
                bookmarkLabel.setText(holder.kastListAdapter.context.getResources().getString(R.string.bookmarked));
            }

            holder.holder.hiddenRightRow.setBackgroundResource(0);
        }
        else {
            // Only a value of exactly 1 allows deletion; any other value just shows the refusal
            // label and makes no database call.
            if (holder.deletable == 1) {
                AppDatabase sdb = new MessageSender(holder.kastListAdapter.context);
                Vibrator v = (Vibrator) holder.kastListAdapter.context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);

                sdb.sendActionMessage(holder.kastId, holder.groupId, false);
                TextView deleteLabel = holder.holder.deleteTitle;
                deleteLabel.setText(holder.kastListAdapter.context.getResources().getString(R.string.deleted));
                deleteLabel.setTextColor(Color.RED);
                holder.holder.hiddenLeftRow.setBackgroundResource(0);
            }
            else {
                Vibrator v = (Vibrator) holder.kastListAdapter.context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);

                TextView deleteLabel = holder.holder.deleteTitle;
                deleteLabel.setText(holder.kastListAdapter.context.getResources().getString(R.string.cant_deleted));
                deleteLabel.setTextColor(Color.RED);
                holder.holder.hiddenLeftRow.setBackgroundResource(0);
            }
        }
    }
}
