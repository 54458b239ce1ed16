package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Converts the download byte counts into a percentage for the thumbnail progress bar.
 */
class ItemProgressReceiver2 extends BroadcastReceiver {
    private final FormFragment owner;

    ItemProgressReceiver2(FormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        long progId = intent.getLongExtra("itemId", 0);
        if (progId != owner.kastId) return;
        int downloaded = intent.getIntExtra("itemDownloaded", 0);
        // A missing size defaults to 1, and an explicit size of 0 gives 0 percent, so the division
        // cannot be by zero.
        int total = intent.getIntExtra("itemSize", 1);
        // For example, 512 of 2048 gives 25. Multiplying in long keeps large downloads from
        // overflowing.
        int percent = total == 0 ? 0 : (int) ((100L * downloaded) / total);
        if (owner.thumbPlayer != null) owner.thumbPlayer.setProgressBar(percent);
    }
}
