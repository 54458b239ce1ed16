/*
 * Broadcast receiver that turns byte counts for the chat screen's kast into a percentage for the
 * thumbnail player's progress bar.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ItemProgressReceiver extends BroadcastReceiver {
    final ChatFragment screen;

    ItemProgressReceiver(ChatFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra("itemId", 0) == this.screen.kastId) {
            int itemSize = intent.getIntExtra("itemSize", 1);
            if (itemSize != 0) {
                // The product is taken as a long before the division, so 50 of 200 bytes gives 25;
                // a size of zero is skipped.
                this.screen.thumbPlayer.setProgressBar((int) ((intent.getIntExtra("itemDownloaded", 0) * 100L) / itemSize));
            }
        }
    }
}
