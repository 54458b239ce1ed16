/*
 * Receives broadcasts for one ChatNotifier: when the itemId extra equals its kastId, it sets
 * status to 1 and passes that to thumbPlayer.setMediaType; broadcasts for other items are ignored.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ItemActiveReceiver extends BroadcastReceiver {
    final ChatNotifier owner;

    ItemActiveReceiver(ChatNotifier owner) {
        this.owner = owner;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra("itemId", 0) == this.owner.kastId) {
            this.owner.status = 1;
            this.owner.thumbPlayer.setMediaType(this.owner.status);
        }

    }
}
