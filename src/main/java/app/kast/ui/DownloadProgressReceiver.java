package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadProgressReceiver extends BroadcastReceiver {
    final ChatNotifier download;

    DownloadProgressReceiver(ChatNotifier download) {
        this.download = download;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only progress for this item is applied. With a missing itemSize, the default of 1
        // prevents division by zero, and a size of 0 gives 0 percent.
        if (intent.getLongExtra("itemId", 0L) == this.download.kastId) {
            // Percent done, for example 512 of 2048 bytes gives 25. The multiplication by 100
            // happens first, in long arithmetic so large sizes do not overflow.
            int itemSize = intent.getIntExtra("itemSize", 1);
            int intExtra = itemSize == 0 ? 0 : (int) ((intent.getIntExtra("itemDownloaded", 0) * 100L) / itemSize);
            this.download.thumbPlayer.setProgressBar(intExtra);
        }
    }
}
