/*
 * Matches the itemId extra against the ChatNotifier's kastId in the same way, but sets status to 3
 * before passing it to thumbPlayer.setMediaType; broadcasts for other items change nothing.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ItemClosedReceiver extends BroadcastReceiver {
    final ChatNotifier owner;

    ItemClosedReceiver(ChatNotifier owner) {
        this.owner = owner;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra("itemId", 0) == this.owner.kastId) {
            this.owner.status = 3;
            this.owner.thumbPlayer.setMediaType(this.owner.status);
        }

    }
}
