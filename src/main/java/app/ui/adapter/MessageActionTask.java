/*
 * Runnable that applies a finished swipe action on a message row. When bookmarked is true it
 * toggles the bookmark through a new MessageSender with the settings' current UTC time, vibrates
 * for 50 ms and updates the right-hand icon and label. Otherwise it sends the delete action
 * message when the left action is enabled, or only shows the cannot-delete label in red. Either
 * branch then clears the background of the hidden row it changed. It changes views, so it must run
 * on the thread that owns them.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

class MessageActionTask implements Runnable {
    final KastAdapter.SwipeTouchListener holder;
    /**
     * True runs the right-side bookmark branch; false runs the left-side delete branch.
     */
    final boolean bookmarked;
    
    MessageActionTask(KastAdapter.SwipeTouchListener holder, boolean bookmarked) {
        this.holder = holder;
        this.bookmarked = bookmarked;
    }

    @Override
    public void run() {
        if (bookmarked) {
            AppDatabase sdb = new MessageSender(holder.kastAdapter.context);
            Vibrator v = (Vibrator) holder.kastAdapter.context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(50);

            TextView bookmarkIcon = holder.holder.bookmarkIcon;
            TextView bookmarkLabel = holder.holder.bookmarkTitle;

            // Here selectable holds the current bookmark state: true writes 0 and shows the
            // outline icon, false writes 1 and shows the filled icon.
            if (holder.selectable) {
                sdb.setBookmark(holder.kastId, 0, holder.kastAdapter.settings.getCurrentUtcTime());
                bookmarkIcon.setText("{fa-bookmark-o}");
                bookmarkLabel.setText(holder.kastAdapter.context.getResources().getString(R.string.unbookmarked));
            }
            else {
                sdb.setBookmark(holder.kastId, 1, holder.kastAdapter.settings.getCurrentUtcTime());
                bookmarkIcon.setText("{fa-bookmark}");
                bookmarkLabel.setText(holder.kastAdapter.context.getResources().getString(R.string.bookmarked));
            }
            holder.holder.hiddenRowRight.setBackgroundResource(0);
        }
        else {
            // Deletion proceeds only when the flag is exactly 1; any other value shows the refusal
            // label with no database call.
            if (holder.leftActionEnabled == 1) {
                AppDatabase sdb = new MessageSender(holder.kastAdapter.context);
                Vibrator v = (Vibrator) holder.kastAdapter.context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);

                sdb.sendActionMessage(holder.kastId, holder.groupId, false);
                TextView deleteLabel = holder.holder.deleteTitle;
                deleteLabel.setText(holder.kastAdapter.context.getResources().getString(R.string.deleted));
                deleteLabel.setTextColor(Color.RED);
                holder.holder.hiddenRowLeft.setBackgroundResource(0);
            }
            else {
                Vibrator v = (Vibrator) holder.kastAdapter.context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);

                TextView deleteLabel = holder.holder.deleteTitle;
                deleteLabel.setText(holder.kastAdapter.context.getResources().getString(R.string.cant_deleted));
                deleteLabel.setTextColor(Color.RED);
                holder.holder.hiddenRowLeft.setBackgroundResource(0);
            }
        }
    }
}
